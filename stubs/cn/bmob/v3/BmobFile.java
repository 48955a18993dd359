/*
 * Stand-in for the cloud SDK's file, which is not served here. Its upload stores a copy of the
 * file under the application's files directory and reports that copy's file: URL, or an error
 * when the file can't be read.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class BmobFile {

    private File file;
    private String fileUrl;

    public BmobFile(File file) {
        this.file = file;
    }

    public void upload(UploadFileListener listener) {
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            File dir = new File(Bmob.context.getFilesDir(), "bmob_files");
            dir.mkdirs();
            File copy = File.createTempFile("upload", "_" + file.getName(), dir);
            Files.write(copy.toPath(), data);
            fileUrl = copy.toURI().toString();
        } catch (IOException e) {
            listener.done(new BmobException(e));
            return;
        }
        listener.onProgress(100);
        listener.done(null);
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
