/*
 * Integer codes shared across the app. They cover top-level commands (1-6), main event groups
 * (1000, 2000, 3000), and task phase codes (10-16), of which CoreEventService broadcasts Before,
 * Cancel and Update. Further codes cover service state, navigation, file transfer and change
 * notifications (17-33).
 */
package com.ixberia.core;

public class CoreEvent {
    /**
     * Zero doubles as the "no current task" marker in CoreEventService. It also equals the default
     * that getIntExtra returns for a missing extra.
     */
    protected static final int CoreEvent = 0;
    public static final int ExitApp = 1; // 退出系统
    public static final int ExitAppByInbackground = 2; // 后台退出系统
    public static final int StopEventService = 3; // 停止事件服务
    /**
     * Used both as a broadcast event and as a GSTask id; in both roles it leads the activity to
     * finish.
     */
    public static final int ClearActivity = 4; // 停止Activity
    public static final int StopCoreEventTask = 5; // 停止后台任务
    public static final int CallPhone = 6;

    public static final int MainActivity = 1000;
    public static final int AddressBookEvent = 2000;
    public static final int XmppSipEvent = 3000;

    public static final int SentMessage = 10;
    public static final int Before = 11;
    public static final int Cancel = 12;
    public static final int Update = 13;

    public static final int Work = 14;
    public static final int Success = 15;
    public static final int Failure = 16;

    public static final int CoreServiceEvent = 17; // 服务各状态
    public static final int ComeBackToMain = 18; // 回到主界面
    public static final int AccountConflict = 19; // 帐号冲突

    public static final int ShowData = 20; // 显示Data消息

    public static final int FileImage = 21; // 图片
    public static final int FileAudio = 22; // 音频
    public static final int FileOther = 23; // 其他文件
    public static final int SendFile = 24; // 发送文件
    public static final int ReceiveFile = 25; // 收到文件
    public static final int InProgress = 26; // 文件接收中

    /**
     * These codes are not final, so code can reassign them at run time. They are also not
     * compile-time constants, so they cannot be used as switch case labels.
     */
    public static int Friend_DB_Change = 27;
    public static int Message_DB_Change = 28;
    public static int AddFriendRequest = 29;
    public static int SwapLocation = 30;
    public static int BlackListAdd = 31;
    public static int BlackListDel = 32;
    public static int NetworkSetting = 33;

    public static final boolean Debug_Or_Release_App = true;

}
