/*
 * A press-and-hold voice button: pressing it deletes the old recording file and starts a
 * CarSoundRecorderHelper, and releasing or cancelling stops it. The file at getAmrPath is then
 * read into memory and uploaded through CarImpl.filerequest. The reply's JSON "data" value is
 * stored in the public voice field. Nothing is recorded until onclick has attached the touch
 * listener.
 */
package com.mellalix.didi.client.view;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mellalix.didi.client.common.CarSoundRecorderHelper;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.didi.CarImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundVoiceButton extends Button {
	/** 录音文件名 */
	private static final String RECORD_FILENAME = "didirecord";
	private Context context;
	private float downY;
	/**
	 * Stays unset until a reply carrying "data" arrives in the upload callback.
	 */
	public String voice;


	public SoundVoiceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public SoundVoiceButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SoundVoiceButton(Context context) {
		super(context);

	}

	/**
	 * Must be called before the button records; the activity shows the failure toast and is passed
	 * to CarImpl.
	 */
	public void onclick(final Activity activity) {
		this.setOnTouchListener(new OnTouchListener() {
			private CarSoundRecorderHelper sound;
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下的时候
					// Each press makes a new recorder; a failed start leaves sound null, so the
					// following release uploads nothing.
					sound= new CarSoundRecorderHelper(RECORD_FILENAME);
					try {
						// Removes the file from an earlier press before this recording starts.
						deleteOldFile();
						sound.start();
						
					} catch (IOException e) {
						e.printStackTrace();
						sound = null;
						Toast.makeText(activity, "录音失败", Toast.LENGTH_SHORT).show();
					}
					System.out.println(getAmrPath());
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:// 抬起
					// This also skips a release that had no successful press before it.
					if (sound == null) {
						break;
					}
					try {
						sound.stop();
						CarImpl carimpl = new CarImpl(new IInfoReceive(){
							@Override
							public void onMsgReceiver(ResponseObj receiveInfo) {
								if(receiveInfo != null){
									JSONObject json=null;
									try {
										json = new JSONObject(receiveInfo.getJsonStr());
										// getString throws when "data" is missing, which leaves
										// voice unchanged; voice is set before "info" is read, so
										// a missing "info" still keeps it.
										String data=json.getString("data");
										voice=data;
										String info=json.getString("info");
										System.out.println(voice);
										System.out.println(info);
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							}
						});
						carimpl.setActivity(activity);
						File file = new File(getAmrPath());
						// The whole recording is buffered in memory before it is sent.
						FileInputStream fi = new FileInputStream(file);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						//将读取的输入流写入到输出流
						byte[] buffer = new byte[1024];
						int len = 0;
						try {
							while((len = fi.read(buffer)) != -1){
								baos.write(buffer,0,len);
							}
						} finally {
							fi.close();
						}
						//数据准备好了
						byte[] filedata = baos.toByteArray();
						baos.flush();
						//关闭资源
						baos.close();
						// Sends the recorded bytes; the reply comes back in the IInfoReceive
						// callback above.
						carimpl.filerequest("http://voice-upload.example/api/public/uploadvoice",filedata, true);
						System.out.println("http://voice-upload.example/api/public/uploadvoice");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
				// Returning false lets the Button keep its own touch handling, such as its pressed
				// state.
				return false;
			}
		});
	}
	/**
	 * Uses the same external-storage path as getAmrPath.
	 */
	void deleteOldFile(){
		File file = new File(Environment.getExternalStorageDirectory(),"WifiChat/voiceRecord/"+RECORD_FILENAME+".amr");
		if(file.exists()){
			file.delete();
		}
	}
	private String getAmrPath(){
		File file = new File(Environment.getExternalStorageDirectory(),"WifiChat/voiceRecord/"+RECORD_FILENAME+".amr");
		return file.getAbsolutePath();
	}


}
