/*
 * Collects message texts for one user, identified by id and display name, to build a notification;
 * messages keep insertion order.
 */
package cn.bmob.newim.notification;

import java.util.ArrayList;
import java.util.List;

/** 通知container
 */
public class BmobNotificationContainer {

    private List<String> msgs = new ArrayList<>();
    private String userName;
    private String userId;

    public BmobNotificationContainer(String userId, String userName){
        this.userId = userId;
        this.userName = userName;
    }

    /**
     * Returns the live list, so changes made by callers affect this container.
     */
    public List<String> getMessages() {
        return msgs;
    }

    public String getUserName(){
        return userName;
    }

    public String getUserId() {
        return userId;
    }


    /**
     * Duplicates are kept; nothing is filtered.
     */
    public void addMessage(String msg){
        msgs.add(msg);
    }
}
