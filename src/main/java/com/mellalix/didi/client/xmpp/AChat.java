/*
 * Base activity for a one-to-one XMPP chat tied to a demand. onCreate reads the contact JID and
 * demand ID from the "bean" extra, reuses or opens a Smack Chat through the shared
 * ChatThreadManager map, and loads the newest page of stored messages into message_pool. Incoming
 * messages reach MsgCenterManager's listener, are filtered to this contact and demand, and are
 * posted to a Handler that marks them read, appends them to the pool and passes them to the
 * subclass. Outgoing text and media add a local XmppMsg to the pool and the store, and send a
 * SubMessage. onDestroy removes each listener that onCreate registers.
 */
package com.mellalix.didi.client.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.msgcenter.Msg;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.XmppMsg;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.xmpp.core.helper.XmppFileHelper;
import com.mellalix.xmpp.core.manager.ConnectionManager;
import com.mellalix.xmpp.core.manager.LoginManager;
import com.mellalix.xmpp.core.manager.PresenceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;

public abstract class AChat extends BaseActivity  implements PresenceManager.PresenceChangedLiestener{
	public static final String TAG = "AChat";
    protected Chat chat = null;
    protected XmppIntentBean intentBean;
    /**
     * Holds the messages this screen works on; onCreate replaces it with the first loaded page,
     * and the handler and send methods append to it before each refreshMessage call.
     */
    protected List<XmppMsg> message_pool = new ArrayList<XmppMsg>();
    //消息队列
    protected String fromUser = LoginManager.getInstance().getImuser();
    /**
     * These initializers read the login singletons when the activity object is built, so login
     * info must already exist by then.
     */
    protected String fromlogo = ClientApplication.getApplication().getLoginInfo().getPhoto();
    protected String toUser;
    protected String toUserName;
    protected String mobile =null ;
    protected String demandId;
    protected String sid;
    protected String otherlogo;
    protected boolean isfirst = true ;

    protected String fromname = ClientApplication.getApplication().getLoginInfo().getNickname();
    
	protected boolean presenced = false ;
    protected boolean isOrder = false;
    protected String userid  = ClientApplication.getApplication().getLoginInfo().getUserid();
    /**
     * Paging state for getCurrentRefreshMessage: MAX_LENGTH holds the stored count, START_INDEX
     * the computed offset, and IS_END turns true once every stored message fits in the requested
     * pages; SELECTION_INDEX starts at PAGE_SIZE and drops to 0 in that case.
     */
    protected int MAX_LENGTH = 0;
    protected final int PAGE_SIZE = 15 ;
    protected int PAGE_INDEX = 1;
    protected int START_INDEX = 0 ;
    protected boolean IS_END =false;
    protected final int LOADING_DELAY = 500;
    protected int SELECTION_INDEX = 15;
    @Override
    public boolean debug(){
    	return true  ;
    }
    
    /**
     * 获取当前页的内容
     * @return
     */
    protected List<XmppMsg> getCurrentRefreshMessage(){
    	// Counts stored messages for this contact and demand, each key cut to the text before its
    	// first underscore ("a_b" gives "a"), so toUser and demandId must be non-null.
    	MAX_LENGTH =MsgCenterManager.getInstance().getCountOfImMessages(toUser.split("_")[0], demandId.split("_")[0]);
    	// Worked example with 40 stored messages: page 1 gives START_INDEX 25 and passes 15, page
    	// 2 gives 10 and passes 30; with 10 stored, page 1 takes the else branch with START_INDEX
    	// 0 and IS_END true.
    	if(MAX_LENGTH>=PAGE_INDEX*PAGE_SIZE){
    		START_INDEX = MAX_LENGTH - PAGE_INDEX*PAGE_SIZE;
        	IS_END = false ;
    	}else{
    		START_INDEX = 0 ;
    		IS_END = true ;
    		SELECTION_INDEX = 0 ;
    	}
    	// Passes the offset computed above and PAGE_INDEX*PAGE_SIZE as the second bound.
    	List<XmppMsg> result = MsgCenterManager.getInstance().getImMessagesByMidAndRid(toUser.split("_")[0],demandId.split("_")[0], START_INDEX,PAGE_INDEX*PAGE_SIZE);
    	return result ;
    }
    
     
    /**
     * Handles the connection broadcasts registered in onCreate; a reset rebuilds the chat object
     * so later sends go through a fresh thread.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("client.im.xmppconnectreset".equals(action)) {
                resetChat();
            } else if ("client.im.xmppchanged".equals(action)) {
                int connectStatus = intent.getIntExtra("status", -1);
            }
        }
    };
    /**
     * Filters every message-center event and forwards matches to handler, which does the pool and
     * UI work.
     */
    private MsgCenterManager.OnMessageChangedListener messageListener = new MsgCenterManager.OnMessageChangedListener() {

        @Override
        public void onMessageChanged(Msg message, MessageEvent event) {
            print("msg", "receive msg..");
            if (message instanceof XmppMsg) {
                XmppMsg msg = (XmppMsg) message;
                // Accepts only RECEIVE_MSG events whose sender bare JID (text before '/') equals
                // the contact's, and whose rid equals the full demandId or this user's id.
                String did = msg.getRid();
                // 判断是否是当前会话对象发来的消息
                if (msg.getFromSubJid().split("/")[0].equals(toUser.split("/")[0])
                        && (demandId.equals(did) || userid.equals(did))
                        && event == MessageEvent.RECEIVE_MSG) {
                    Message m = handler.obtainMessage();
                    m.what = 0;
                    m.obj = msg;
                    handler.sendMessage(m);
                }
            }
        }
    };
    /**
     * Created with no explicit Looper, so it binds to the thread that builds the activity and
     * handleMessage runs there; every message it gets carries an XmppMsg in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            XmppMsg xmppMsg = (XmppMsg) msg.obj;
            // mid stays empty unless the message is still unread (readstate 0); then it is the
            // sender JID's text before the first underscore.
            String mid = "";
            if(xmppMsg.getReadstate()==0)
            mid = xmppMsg.getFromSubJid().split("_")[0];
            MsgCenterManager.getInstance().updateXmppStatusRead(xmppMsg.getMsgid(), mid,demandId.split("_")[0]);
            // The pool is updated before refreshMessage so the redraw includes the new message.
            message_pool.add(xmppMsg);
            receiveNewMessage(xmppMsg);
            refreshMessage(message_pool);
        }
    };



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only getIntent() sees the new intent; fields read from the old intent in onCreate keep
        // their values.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 这里的监听是用来监听 xmpp状态的变化的
        IntentFilter filter = new IntentFilter();
        filter.addAction("client.im.xmppconnectreset");
        filter.addAction("client.im.xmppchanged");
        // The receiver and both listeners registered here are each removed in onDestroy.
        registerReceiver(receiver, filter);
        MsgCenterManager.getInstance().addOnMessageChangedListener(messageListener);
        // 这里是监听 xmpp 是否在线
        PresenceManager.getInstance().addPresenceChangedListener(this);
       // Requires a Serializable XmppIntentBean under "bean"; without it, or with a null JID or
       // demand ID, the split calls later in onCreate throw.
       intentBean = (XmppIntentBean)getIntent().getSerializableExtra("bean");
        toUser = intentBean.getUserJid();
        toUserName = intentBean.getUserName();
        demandId = intentBean.getDemandId();
		otherlogo = intentBean.getUserLogo();
        isOrder = getIntent().getBooleanExtra("isOrder",false);
        mobile = getIntent().getStringExtra("mobile");
		sid = getIntent().getStringExtra("sid");

        if (toUserName ==null){
            toUserName = "";// 如果联系人没有名字
        }
        // A blank or literal "null" nickname is replaced: a username of at least 11 characters
        // such as "abcdefghijk" becomes "abc****hijk", and shorter ones get the fixed fallback.
        if("".equals(fromname)||"null".equals(fromname)){
			String tmp = ClientApplication.getApplication().getLoginInfo().getUsername();
			// 如果发起者没有名字, 名字为用户名的前3位 + **** + 第8到11位
			if(tmp.length()>=11){
				fromname = tmp.substring(0,3)+"****"+tmp.substring(7,11);
			}else
           fromname = "未知用户";
        }
        // Presence is sampled only once here.
        presenced = PresenceManager.getInstance().ispresenced(toUser);
        // Reuses the Smack thread ID cached per contact in the static ChatThreadManager map, so
        // reopening a conversation continues the same thread.
        String threadId = ChatThreadManager.chatThreads.get(toUser);
        try {
			chat = ConnectionManager.getConnection().getChatManager().getThreadChat(threadId);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
        // If lookup failed or found nothing, a new chat is created and its thread ID cached; if
        // that also throws, chat stays null and ensureChat retries on send.
        if (chat == null) {
			try {
				chat = ConnectionManager.getConnection().getChatManager().createChat(toUser, null);
				ChatThreadManager.chatThreads.put(toUser, chat.getThreadID());
			} catch (XMPPException e) {
				e.printStackTrace();
			}
        }
        // 刷新消息
    	message_pool = getCurrentRefreshMessage();   			
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isfirst becomes false after the first pause and is not set back to true here.
        isfirst = false ;
    }
    @Override
    protected void onResume() {
        super.onResume();
        
        // On each resume, marks every still-unread message in the pool as read in the store, keyed
        // by message id, sender prefix and demand prefix.
        for (final XmppMsg message : message_pool) {
            if (0 == message.getReadstate()) {
                String mid = "";
                if(message.getReadstate()==0)
                    mid = message.getFromSubJid().split("_")[0];
                MsgCenterManager.getInstance().updateXmppStatusRead(message.getMsgid(), mid, demandId.split("_")[0]);
            }
        }
        
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        PresenceManager.getInstance().removePresenceChagendLisetener(this);
        MsgCenterManager.getInstance().removeOnMessageChangedListener(messageListener);
        super.onDestroy();
    }


    protected List<XmppMsg> getMessages(){
        return message_pool;
    }

    protected abstract void receiveNewMessage(XmppMsg message);

    protected abstract void refreshMessage(List<XmppMsg> message);
    protected abstract void refreshMessage(List<XmppMsg> message,int msgid);
    protected abstract boolean shouldAccept(FileTransferRequest request);

    
    /**
     * With needAdd true, the local XmppMsg takes the outgoing packet's ID, so the stored record
     * and the sent packet share one message id; the record is stored and shown before sendMessage,
     * so it stays even if sending throws.
     */
    protected void sendText(boolean needAdd, String content) throws XMPPException {
        
        String time = TimeHelper.getStringTime(LoginManager.getInstance().getTimedifference());
        // Must run before the local record is built, since that reads chat.getParticipant();
        // throws XMPPException if no chat can be made.
        ensureChat();
        SubMessage message = new SubMessage();
        if (needAdd) {
            XmppMsg newMessage = new XmppMsg();
            // Content type 2 is used for text here; readstate 1 marks the user's own message as
            // already read.
            newMessage.setContentType(2);
            newMessage.setMsgid(message.getPacketID());
            print("xxx", "local get packet id===" + message.getPacketID());
            newMessage.setUserlogo(otherlogo);
            newMessage.setFromSubJid(LoginManager.getInstance().getImuser().split("/")[0]);
            newMessage.setMid(toUser.split("_")[0]);
            newMessage.setRid(demandId.split("_")[0]);
            newMessage.setToSubJid(chat.getParticipant().split("/")[0]);
            
            newMessage.setContent(content);
            newMessage.setMsgtime(time);
            newMessage.setReadstate(1);
            newMessage.setFromname(toUserName);
            message_pool.add(newMessage);
            MsgCenterManager.getInstance().addMsgCenter(newMessage);
            refreshMessage(message_pool);
        }
       

        message.setTime(time);
        // body
        // toXML escapes the body itself
        message.setBody(content);
        SubMessage.BodyType type = new SubMessage.BodyType();
        type.contenttype = "text";
        // Text messages carry the full demandId, while the media overload sends only its part
        // before the first underscore.
        type.demandid = demandId;
        
        message.setBodyType(type);
        // info
        SubMessage.InfoNode info = new SubMessage.InfoNode();
        info.imageInfo = fromlogo;
        info.nickInfo = fromname;
        message.setInfoNode(info);
        message.setFromname(fromname);
        print("xxx", "send packet id===" + message.getPacketID());
        chat.sendMessage(message);

    }

    /**
     * Records a pending media message locally without sending anything: the fresh SubMessage only
     * supplies a packet ID, and the recipient falls back to toUser when no chat exists yet.
     */
    protected void sendAudioOrImageOrLocation(int contenttype, String localpath){
        String time = TimeHelper.getStringTime(LoginManager.getInstance().getTimedifference());
        SubMessage message = new SubMessage();
        XmppMsg newMessage = new XmppMsg();
        newMessage.setContentType(contenttype);
        newMessage.setMsgid(message.getPacketID());
        newMessage.setUserlogo(otherlogo);
        newMessage.setFromSubJid(LoginManager.getInstance().getImuser().split("/")[0]);
        newMessage.setMid(toUser.split("_")[0]);
        newMessage.setRid(demandId.split("_")[0]);
        newMessage.setToSubJid((chat != null ? chat.getParticipant() : toUser).split("/")[0]);
        newMessage.setContent(localpath);
        newMessage.setMsgtime(time);
        newMessage.setReadstate(1);
        newMessage.setFromname(toUserName);
        message_pool.add(newMessage);
        MsgCenterManager.getInstance().addMsgCenter(newMessage);
        refreshMessage(message_pool);
    }


    /**
     * Sends media already uploaded to serverPath, taking messageid as the packet ID so the packet
     * can carry the same id as a local record made by the other overload; ensureChat runs only
     * after the packet is built.
     */
    protected void sendAudioOrImageOrLocation(String sendtype, String serverPath, String messageid) throws XMPPException {
        String time = TimeHelper.getStringTime(LoginManager.getInstance().getTimedifference());
        SubMessage message = new SubMessage();
        message.setPacketID(messageid);
        message.setTime(time);
        // body
        message.setBody(serverPath);
        SubMessage.BodyType type = new SubMessage.BodyType();
        type.contenttype = sendtype;
        type.demandid = demandId.split("_")[0];
        message.setBodyType(type);
        // info
        SubMessage.InfoNode info = new SubMessage.InfoNode();
        info.imageInfo = fromlogo;
        info.nickInfo = fromname;
        message.setInfoNode(info);
        message.setFromname(fromname);
        ensureChat();
        chat.sendMessage(message);
    }




    protected  void createAudioFolder(){
        XmppFileHelper.createFolderOnSDcard(XmppCacheFile.XMPP_IMAGE_CACHE);
        XmppFileHelper.createFolderOnSDcard(XmppCacheFile.XMPP_SEND_VOICE_CACHE);
        XmppFileHelper.createFolderOnSDcard(XmppCacheFile.XMPP_RECEIVE_VOICE_CACHE);
    }


    /**
     * createNewFile does not make missing parent folders and throws IOException in that case;
     * createAudioFolder creates the cache folders.
     */
    protected void createFileIfNotExists(String toFile) throws IOException{
        File file = new File(toFile);
        if (! file.exists()){
            file.createNewFile();
        }
    }

    /**
     * Drops the cached thread for this contact before opening a new chat; if creation throws, chat
     * remains null and the map has no entry for toUser.
     */
    protected void resetChat() {
        try {
            ChatThreadManager.chatThreads.remove(toUser);
            chat = null;
            chat = ConnectionManager.getConnection().getChatManager().createChat(toUser, null);
            ChatThreadManager.chatThreads.put(toUser, chat.getThreadID());
        } catch (XMPPException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Tries one rebuild when chat is null and throws if it is still null, so callers may use chat
     * directly afterwards.
     */
    private void ensureChat() throws XMPPException {
        if (chat == null) {
            resetChat();
        }
        if (chat == null) {
            throw new XMPPException("chat not available");
        }
    }
}
