/*
 * Keeps codec settings in shared preferences and pushes them into the pjsua library. Priorities
 * are stored per codec and per band under keys built by getCodecKey, and resetCodecsSettings
 * writes the defaults during first init. initCodecs fills the static audio and video codec lists
 * from the library, records them along with library capability flags, and then calls
 * setCodecsPriorities. That method applies the stored priority, frames per packet and H264 tuning
 * for the band picked by the active network type. The static lists and the initialized flag are
 * shared by all instances and guarded by locking on the audio list, and a background thread can
 * scan logcat to record the codec in use.
 */
package com.normetix.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.normetix.api.SameThreadException;
import com.normetix.api.SipApi;
import com.normetix.utils.Compatibility;
import com.normetix.utils.Log;
import com.normetix.utils.video.VideoUtilsWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsua;

public class SipCodesConfig extends SipAccountConfig {

	public static final String TAG = SipCodesConfig.class.getCanonicalName();
	
	//Bands
	public static final String CODEC_WB = "wb";
	public static final String CODEC_NB = "nb";
	

	// Specific additional config
	public static final String CODECS_LIST = "codecs_list";
	public static final String CODECS_VIDEO_LIST = "codecs_video_list";
	public static final String CODECS_SEPARATOR = "|";
	public static final String FRAMES_PER_PACKET_SUFFIX = "fpp";
	public static final String BACKUP_PREFIX = "backup_";
	
	public static final String LIB_CAP_TLS = "cap_tls";
	public static final String LIB_CAP_SRTP = "cap_srtp";
	
	private String mUsingCodes;
	private Thread mGetCodesThread;
	/**
	 * Shared by every instance; initCodecs fills both lists together and resetCodecs empties them
	 * together, each while holding the lock on this list.
	 */
	private static ArrayList<String> mCodecs = new ArrayList<String>();
	private static ArrayList<String> mVideoCodecs = new ArrayList<String>();
	/**
	 * True from the fill in initCodecs until the next resetCodecs; it is checked under the mCodecs
	 * lock, so the lists are filled at most once per reset.
	 */
	private static boolean mCodecsInitialized = false;
	
	
	//Codecs we want to use only
	private static ArrayList<String> mAudioCodecsForOnlyUse = new ArrayList<String>();

	
	/**
	 * Get list of audio codecs.
	 */
	public ArrayList<String> getCodecs() {
		// Returns the shared static list itself, so later resets and fills are visible to the
		// caller, and changes made through it affect every instance.
		return mCodecs;
	}
	
	/**
	 * Get list of video codecs.
	 */
	public ArrayList<String> getVideoCodecs() {
		return mVideoCodecs;
	}
	
	@Override
	protected void firstInitConfig() {
		resetCodecsSettings();
		super.firstInitConfig();
	}
	
	/**
	 * Get the preference key of a codec setting.
	 * @param codec codec name
	 * @param band band type or setting suffix
	 * @return codec key, or null if the codec name has no "/" part
	 */
	public static String getCodecKey(String codec, String band) {
		String key = null;
		// To be usable in the preference xml we have to pre-process the key
		// If codec name is "PCMU/8000/1" and band is "wb" for example, key would be
		// "codec_pcmu_8000_wb"
		String[] codecParts = codec.split("/");
		// A name with no '/' such as "PCMU" yields null, which getCodecPriority turns into its
		// default and setCodecPriority turns into a no-op.
		if (codecParts.length >= 2) {
			key = "codec_" + codecParts[0].toLowerCase() + "_" + codecParts[1] + "_" + band;
		}
		return key;
	}
	
	/**
	 * Retrieve priority of a codec
	 * 
	 * @param key codec name
	 * @param band band type
	 * @param defaultValue
	 *            Default value to use if the key doesn't exist
	 * @return priority, or the default value if no valid priority is stored
	 */
	public short getCodecPriority(String key, String band, String defaultValue) {
		String storageKey = getCodecKey(key, band);
		if (storageKey != null) {
			try {
				// A stored value that is not numeric falls through to the default below; the int
				// is cast to short, so values outside the short range change on the cast.
				return (short) Integer.parseInt(getSharedPreferences().getString(storageKey, defaultValue));
			} catch (NumberFormatException e) {
				Log.e(TAG, "Invalid codec priority", e);
			}
		}
		// Reached when the codec name yields no key or the stored text is not numeric; a
		// non-numeric defaultValue throws NumberFormatException here, since this parse is not
		// caught.
		return (short) Integer.parseInt(defaultValue);
	}
	
	/**
	 * Store priority for a given codec
	 * 
	 * @param key
	 *            codec name
	 * @param band
	 *            band type
	 * @param value
	 *            Value of the priority for the codec
	 */
	public void setCodecPriority(String key, String band, String value) {
		String storageKey = getCodecKey(key, band);
		if (storageKey != null) {
			// Codec names without '/' have no key, so nothing is stored for them.
			setData(storageKey, value);
		}
	}
	
	/**
	 * Reset codecs priorities settings. Codecs priorities are instantiated
	 * depending on the CPU ABI of the device.
	 */
	private void resetCodecsSettings() {
		boolean saveG72 = false;
		boolean isCpuFast = false;
		String abi = Compatibility.getCpuAbi();
		// A null or empty ABI leaves both flags false, which selects the defaults for slower CPUs.
		if (!TextUtils.isEmpty(abi)) {
			// G722 require floating point
			saveG72 = abi.equalsIgnoreCase("mips") || abi.equalsIgnoreCase("x86");
			// Worked case: for "x86" both flags are true, so G722 gets wideband priority 235 and
			// SILK/24000 gets 220 instead of SILK/16000; for "armeabi" both stay false, so G722
			// stays 0 and SILK/16000 gets 220.
			isCpuFast = abi.equalsIgnoreCase("armeabi-v7a") || abi.equalsIgnoreCase("x86");
		}

		// Audio codecs
		// (default value : narrowband, wideband)
		setCodecPriority("PCMU/8000/1", CODEC_NB, "60");
		setCodecPriority("PCMA/8000/1", CODEC_NB, "50");
		setCodecPriority("speex/8000/1", CODEC_NB, "0");
		setCodecPriority("speex/16000/1", CODEC_NB, "0");
		setCodecPriority("speex/32000/1", CODEC_NB, "0");
		// Narrowband and wideband values live under separate keys, so GSM/8000/1 gets 230 here but
		// 0 for wideband; a stored 0 is still passed to the library later, unlike a missing value.
		setCodecPriority("GSM/8000/1", CODEC_NB, "230");
		setCodecPriority("G722/16000/1", CODEC_NB, "0");
		setCodecPriority("G729/8000/1", CODEC_NB, "239");
		setCodecPriority("iLBC/8000/1", CODEC_NB, "0");
		setCodecPriority("SILK/8000/1", CODEC_NB, "239");
		setCodecPriority("SILK/12000/1", CODEC_NB, "0");
		setCodecPriority("SILK/16000/1", CODEC_NB, "0");
		setCodecPriority("SILK/24000/1", CODEC_NB, "0");
		setCodecPriority("CODEC2/8000/1", CODEC_NB, "0");
		setCodecPriority("G7221/16000/1", CODEC_NB, "0");
		setCodecPriority("G7221/32000/1", CODEC_NB, "0");
		setCodecPriority("ISAC/16000/1", CODEC_NB, "0");
		setCodecPriority("ISAC/32000/1", CODEC_NB, "0");
		setCodecPriority("AMR/8000/1", CODEC_NB, "0");
		setCodecPriority("AMR-WB/16000/1", CODEC_NB, "0");
		setCodecPriority("opus/8000/1", CODEC_NB, "0");
		setCodecPriority("opus/16000/1", CODEC_NB, "0");
		setCodecPriority("opus/24000/1", CODEC_NB, "0");
		setCodecPriority("opus/48000/1", CODEC_NB, "0");
		setCodecPriority("G726-16/8000/1", CODEC_NB, "0");
		setCodecPriority("G726-24/8000/1", CODEC_NB, "0");
		setCodecPriority("G726-32/8000/1", CODEC_NB, "0");
		setCodecPriority("G726-40/8000/1", CODEC_NB, "0");
		setCodecPriority("mpeg4-generic/48000/1", CODEC_NB, "0");
		
		
		// Wideband entries use keys ending in _wb, so PCMU/8000/1 here is stored as
		// codec_pcmu_8000_wb.
		setCodecPriority("PCMU/8000/1", CODEC_WB, "60");
		setCodecPriority("PCMA/8000/1", CODEC_WB, "50");
		setCodecPriority("speex/8000/1", CODEC_WB, "0");
		setCodecPriority("speex/16000/1", CODEC_WB, "0");
		setCodecPriority("speex/32000/1", CODEC_WB, "0");
		setCodecPriority("GSM/8000/1", CODEC_WB, "0");
		// G722 need floating point
		setCodecPriority("G722/16000/1", CODEC_WB, saveG72 ? "235" : "0");
		setCodecPriority("G729/8000/1", CODEC_WB, "239");
		setCodecPriority("iLBC/8000/1", CODEC_WB, "0");
		setCodecPriority("SILK/8000/1", CODEC_WB, "0");
		setCodecPriority("SILK/12000/1", CODEC_WB, "0");
		setCodecPriority("SILK/16000/1", CODEC_WB, isCpuFast ? "0": "220");
		setCodecPriority("SILK/24000/1", CODEC_WB, isCpuFast ? "220": "0");
		setCodecPriority("CODEC2/8000/1", CODEC_WB, "0");
		setCodecPriority("G7221/16000/1", CODEC_WB, "0");
		setCodecPriority("G7221/32000/1", CODEC_WB, "0");
		setCodecPriority("ISAC/16000/1", CODEC_WB, "0");
		setCodecPriority("ISAC/32000/1", CODEC_WB, "0");
		setCodecPriority("AMR/8000/1", CODEC_WB, "0");
		setCodecPriority("AMR-WB/16000/1", CODEC_WB, "0");
		setCodecPriority("opus/8000/1", CODEC_WB, "0");
		setCodecPriority("opus/16000/1", CODEC_WB, "0");
		setCodecPriority("opus/24000/1", CODEC_WB, "0");
		setCodecPriority("opus/48000/1", CODEC_WB, "0");
		setCodecPriority("G726-16/8000/1", CODEC_WB, "0");
		setCodecPriority("G726-24/8000/1", CODEC_WB, "0");
		setCodecPriority("G726-32/8000/1", CODEC_WB, "0");
		setCodecPriority("G726-40/8000/1", CODEC_WB, "0");
		setCodecPriority("mpeg4-generic/48000/1", CODEC_WB, "0");
		
		//Default bands for each type of connection
		setData("band_for_wifi", CODEC_WB);
		// setCodecsPriorities reads the band for the active network from the key that
		// SipApi.getBandTypeKey returns, and falls back to wideband when nothing is stored under
		// it.
		setData("band_for_other", CODEC_WB);
		setData("band_for_3g", CODEC_NB);
		setData("band_for_gprs", CODEC_NB);
		setData("band_for_edge", CODEC_NB);
	}	
	
	/**
	 * Reset the list of codecs.
	 */
	public static void resetCodecs() {
		// Only clears when the lists were filled, so repeated calls do nothing extra; the next
		// initCodecs then queries the library again.
		synchronized (mCodecs) {
			if(mCodecsInitialized) {
				mCodecs.clear();
				mVideoCodecs.clear();
				mCodecsInitialized = false;
			}
		}
	}
	
	/**
	 * Initialize the list of codecs.
	 * @throws SameThreadException
	 */
	public void initCodecs() throws SameThreadException {
		// Holding the lock makes the check and the fill one step, so concurrent callers cannot add
		// the library's codecs twice.
		synchronized (mCodecs) {
			if (!mCodecsInitialized) {
				int nbrCodecs = pjsua.codecs_get_nbr();
				int i = 0;
				String codecId = "";
				for (i = 0; i < nbrCodecs; i++) {
					codecId = SipApi.pjStrToString(pjsua.codecs_get_id(i));
					mCodecs.add(codecId);
				}
				// The joined list is persisted so getCodecList can return it later from
				// preferences alone.
				setCodecList(mCodecs);

				nbrCodecs = pjsua.codecs_vid_get_nbr();
				for (i = 0; i < nbrCodecs; i++) {
					codecId = SipApi.pjStrToString(pjsua.codecs_vid_get_id(i));
					mVideoCodecs.add(codecId);
					Log.d(TAG, "Added video codec " + codecId);
				}
				setVideoCodecList(mVideoCodecs);

				mCodecsInitialized = true;

				// Set some libs parameters to great default
				setLibCapability(LIB_CAP_TLS, true);
				// Both flags are stored under backup_-prefixed keys; getLibCapability returns
				// false for any capability never stored.
				setLibCapability(LIB_CAP_SRTP, true);
			}

		}
		// Runs on every call, outside the lock and even when the lists were already filled, so
		// each call reapplies priorities for the current network.
		setCodecsPriorities();
	}
	
	
	private void buffCodecLog(StringBuilder sb, String codecName, short priority) {
		// Only positive priorities are logged, and only at log level 4 or above; codecs at 0 and
		// unset ones at -1 are left out.
		if (priority > 0 && Log.getLogLevel() >= 4) {
			sb.append(codecName);
			sb.append(" (");
			sb.append(priority);
			sb.append(") - ");
		}
	}
    

	public String getVideoCaptureSize() {
		// Empty by default; setCodecsPriorities treats empty or "0x0@0" as unset and uses the best
		// capability of the last capture device instead.
		return getSharedPreferences().getString("video_capture_size", "");
	}
	
	public void setVideoCaptureSize(String value) {
		setData("video_capture_size", value);
	}
	
	/**
	 * Update all supported codecs and priorities in the library using the
	 * stored preferences for the band of the active network. If preferences
	 * were never set, then use the default pre-set parameters
	 * 
	 * @throws SameThreadException
	 */
	private void setCodecsPriorities() throws SameThreadException {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		synchronized (mCodecs) {
			if (mCodecsInitialized) {
				// With no active network nothing is applied, so the library keeps whatever
				// priorities it had.
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					StringBuilder audioSb = new StringBuilder();
					StringBuilder videoSb = new StringBuilder();
					audioSb.append("Audio codecs : ");
					videoSb.append("Video codecs : ");
					
					// The band key depends on both network type and subtype; when no band is
					// stored for it, wideband priorities are used.
					String currentBandType = getSharedPreferences().getString(SipApi.getBandTypeKey(ni.getType(), ni.getSubtype()), CODEC_WB);

					// Audio
					short aPrio = -1;
					synchronized (mCodecs) {
						for (String codec : mCodecs) {
							// The default -1 marks a codec with no valid stored priority; it is
							// skipped below, so the library keeps its own priority for it.
							aPrio = getCodecPriority(codec, currentBandType, "-1");
							// When an only-use list is set, any audio codec not in it
							// (case-insensitive) is forced to 0; with only "PCMA/8000/1" listed,
							// PCMU/8000/1 gets 0 whatever is stored.
							if(!mAudioCodecsForOnlyUse.isEmpty() && ! hasAudioCodesForOnlyUse(codec)) {
								aPrio = 0;
							}
							
							buffCodecLog(audioSb, codec, aPrio);
							pj_str_t codecStr = pjsua.pj_str_copy(codec);
							if (aPrio >= 0) {
								pjsua.codec_set_priority(codecStr, aPrio);
							}

							// /!\ Assume fpp is numeric !
							String keyCodePrefs = getCodecKey(codec, FRAMES_PER_PACKET_SUFFIX);
							// Reads a key such as codec_pcmu_8000_fpp; 0 or a missing value leaves
							// the library's frames per packet unchanged.
							Integer frmPerPacket = getSharedPreferences().getInt(keyCodePrefs, 0);
							if (frmPerPacket != null && frmPerPacket > 0) {
								Log.v(TAG, "Set codec " + codec + " fpp : " + frmPerPacket);
								pjsua.codec_set_frames_per_packet(codecStr, frmPerPacket);
							}

						}

						// Video
						for (String codec : mVideoCodecs) {
							aPrio = getCodecPriority(codec, currentBandType, "-1");
							buffCodecLog(videoSb, codec, aPrio);
							if (aPrio >= 0) {
								pjsua.vid_codec_set_priority(pjsua.pj_str_copy(codec), aPrio);
							}

							// The capture size is reread for each video codec and parsed into
							// width, height and fps, which the H264 tuning below uses.
							String videoSize = getVideoCaptureSize();
							if(TextUtils.isEmpty(videoSize) || videoSize.equalsIgnoreCase("0x0@0")) {
								List<VideoUtilsWrapper.VideoCaptureDeviceInfo> cps = VideoUtilsWrapper.getInstance().getVideoCaptureDevices(mContext);
								if(cps.size() > 0) {
									videoSize = cps.get(cps.size() - 1).bestCapability.toPreferenceValue();
								}
							}
							VideoUtilsWrapper.VideoCaptureCapability videoCap = new VideoUtilsWrapper.VideoCaptureCapability(videoSize);
							
							//H264 video codec case tuning
							if(codec.startsWith("H264")) {
								int h264profile = getH264Profile();
								int h264level = (int) getH264Level();
								int h264bitrate = getH264Bitrate();
								
								// A profile of 0 or less skips H264 tuning; the stored float level
								// is truncated to int, so 30.0 becomes 30.
								if(h264profile > 0) {
									pjsua.codec_h264_set_profile(h264profile, h264level, videoCap.width, videoCap.height, videoCap.fps, h264bitrate, 0L);
									Log.d(TAG, "Set h264 profile : "+h264profile+", "+h264level+", "+h264bitrate);
								}
							}
						}
					
					}
					Log.d(TAG, audioSb.toString());
					Log.d(TAG, videoSb.toString());
				}
			}
		}
	}
	
	public void setCodecList(List<String> codecs) {
		if(codecs != null) {
			// Joined with '|', the same character getCodecList splits on.
			setData(CODECS_LIST, TextUtils.join("|", codecs));
		}
	}
	
	public void setVideoCodecList(List<String> codecs) {
		if(codecs != null) {
			setData(CODECS_VIDEO_LIST, TextUtils.join("|", codecs));
		}
	}
	
	public void setLibCapability(String capability, boolean support) {
		setData(BACKUP_PREFIX + capability, support);
	}
	
	
	
	public String[] getCodecList() {
		// Pattern.quote is needed because TextUtils.split takes a regex, and a bare "|" would
		// match the empty string at every position; an empty stored string gives an empty array.
		return TextUtils.split(getSharedPreferences().getString(CODECS_LIST, ""), Pattern.quote("|"));
	}
	
	public String[] getVideoCodecList() {
		return TextUtils.split(getSharedPreferences().getString(CODECS_VIDEO_LIST, ""), Pattern.quote("|"));
	}
	
	public boolean getLibCapability(String capability) {
		return getSharedPreferences().getBoolean(BACKUP_PREFIX+capability, false);
	}
	
	
	
	public boolean isSetupAudioBeforeInit() {
		return getSharedPreferences().getBoolean("setup_audio_before_init",
				true);
	}
	
	public void setSetupAudioBeforeInit(boolean value) {
		setData("setup_audio_before_init", value);
	}

	

	public int getH264Profile() {
		return getSharedPreferences().getInt("codec_h264_profile", 66);
	}
	
	public void setH264Profile(int val) {
		setData("codec_h264_profile", val);
	}

	public float getH264Level() {
		return getSharedPreferences().getFloat("codec_h264_level", (float) 30.0);
	}
	
	public void setH264Level(float val) {
		setData("codec_h264_level", val);
	}
	
	public int getH264Bitrate() {
		return getSharedPreferences().getInt("codec_h264_bitrate", 0);
	}
	
	public void setH264Bitrate(int val) {
		setData("codec_h264_bitrate", val);
	}
	
	
	public String getUsingCodes() {
		return mUsingCodes;
	}

	/**
	 * Starts at most one reader thread at a time; the thread clears the field when it ends so a
	 * later call can start another.
	 */
	protected void onGetUsingCodes() {
		if (mGetCodesThread == null) {
			mGetCodesThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Process proc = null;
					BufferedReader reader = null;
					try {
						final ArrayList<String> cmdLine = new ArrayList<String>();
						cmdLine.add("logcat");
						cmdLine.add("e");
						proc = Runtime.getRuntime().exec(
								cmdLine.toArray(new String[cmdLine.size()]));
						reader = new BufferedReader(
								new InputStreamReader(proc.getInputStream()),
								1024);

						String line = reader.readLine();
						while (line != null) {
							// For each matching line, the first codec from SipManager whose part
							// before '/' appears in the line wins; a line containing "PCMA" sets
							// mUsingCodes to "PCMA".
							if (line.contains("selected codes")) {
								// Track which codec is in use
								for(String codecName : SipManager.getInstance().getCodecs()) {
									String regex = codecName.substring(0, codecName.indexOf("/"));
									if(line.contains(regex)) {
										mUsingCodes = regex;
										break;
									}
								}
							}
							line = reader.readLine();
						}

						if (reader != null) {
							reader.close();
						}

					} catch (Exception e) {
						// Any exception ends the scan; the finally block still closes the reader
						// and destroys the logcat process.
						Log.e(TAG, "Unable to read the codec in use", e);
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								Log.e(TAG, "Unable to close log reader", e);
							}
						}
						if (proc != null) {
							proc.destroy();
						}
					}
					mGetCodesThread = null;
				}
			});

			mGetCodesThread.start();
		}

	}


	/**
	 * Add codecs we want to use only
	 */
	public void addAudioCodesForOnlyUse(String ... codecs) {
		// Null or empty input leaves the list unchanged.
		if(codecs == null || codecs.length == 0) {
			return;
		}
		for (String codec : codecs) {
			// Duplicates are skipped by case-insensitive comparison; the list is static, so the
			// restriction applies to every instance when setCodecsPriorities runs.
			if (! hasAudioCodesForOnlyUse(codec) ) {
				mAudioCodecsForOnlyUse.add(codec);
			}
		}
	}
	
	private boolean hasAudioCodesForOnlyUse(String audioCode) {
		for (String code : mAudioCodecsForOnlyUse) {
			if (code.equalsIgnoreCase(audioCode) ) return true;
		}
		return false;
	}
	
	
}
