/*
 * Image message type. buildFromDB rebuilds one from a stored message, deciding between a remote
 * URL and a local path. getFileMetaData reads the format, size and dimensions of the local file,
 * which createExtra puts under "metaData" before sending.
 */
package cn.bmob.newim.bean;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BmobIMImageMessage extends BmobIMFileMessage{

	public BmobIMImageMessage() {
		super();
	}
	public BmobIMImageMessage(String local) {
		super(local);
	}
    public BmobIMImageMessage(File file) {
        super(file);
    }
	@Override
	public String getMsgType() {
		return BmobIMMessageType.IMAGE.getType();
	}
	
	/**
	 * Rejects any stored message whose type is not image, then hands it to the inherited parse.
	 */
	private BmobIMImageMessage(BmobIMMessage msg) {
		super();
		if (!msg.getMsgType().equals(BmobIMMessageType.IMAGE.getType())) {
			throw new RuntimeException("msg type is not image");
		}
		super.parse(msg);
	}
	/**根据数据库中的消息创建图片消息对象
	 * @param sent 是否为发送的消息
	 * @param msg 数据库中的消息
	 * @return 图片消息
	 */
	public static BmobIMImageMessage buildFromDB(boolean sent, BmobIMMessage msg) {
		BmobIMImageMessage fileMsg = new BmobIMImageMessage(msg);
		// A received image's content is its URL.
		if (!sent) {// 接收的消息（url）
			fileMsg.setRemoteUrl(msg.getContent());
		} else {
			String content = fileMsg.getContent();
			if (content.startsWith("http")) {// 已上传的远程地址
				fileMsg.setRemoteUrl(content);
			} else {// 本地地址，取"&"之前的部分
				String local = "";
				if (content.contains("&")) {
					local = "file:///" + content.split("&")[0];
				} else {
					local = "file:///" + content;
				}
				fileMsg.setLocalPath(local);
			}
		}
		return fileMsg;
	}


    /**
     * Returns null without a local path, so images that only have a remote URL send no metaData.
     */
    protected Map<String,Object> getFileMetaData() {
        if(!TextUtils.isEmpty(localPath)) {
            if (attr == null)
                attr = new HashMap<String, Object>();
            attr.clear();
            File tempFile = new File(localPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth, outHeight and outMimeType without loading the
            // pixels. size is File.length, which is 0 for a missing file.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
            int width = options.outWidth;
            int height = options.outHeight;
            String mimeType = options.outMimeType;
            Map<String, Object> contentValue = new HashMap<String, Object>();
            contentValue.put("format", mimeType);
            contentValue.put("width", width);
            contentValue.put("height", height);
            contentValue.put("size", tempFile.length());
            attr.put("metaData", contentValue);
            return attr;
        }
        return null;
    }
}
