/*
 * Hosts the native cocos2dcpp game, picks a billing SDK from the SIM operator and runs a daily
 * login-award flow through Parse. onCreate stores this activity and a GameActivityHandler in
 * static fields, and the static entry points below forward work to that handler as messages. Login
 * keeps a generated user id in preferences and does a Parse save followed by a fetch, using the
 * server's creation time as the login timestamp. The computed award goes to native code through
 * awardCrystal; the counter and timestamp stay in fields until AWARD_CLAIMED makes the handler
 * persist them and schedule the next reminder.
 */
package com.alveren.ghostsword;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NativeActivity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.alveren.ghostsword.Util.DeviceInformation;
import com.alveren.ghostsword.Util.ShareFileUtil;
import com.alveren.ghostsword.Util.ShareUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameActivity extends NativeActivity {
	
	/**
	 * _TelecomOperator is compared against these values; initTelecomPay also stores 3 for a branch
	 * that has no named constant.
	 */
	public static final int CHINA_MOBILE = 1;
	public static final int CHINA_TELECOM = 2;
		
	private static final int COVER = 0;
	private static final int MAINMENU = 1;
	private static final int PAUSE = 2;
	private static final int WIN = 3;
	private static final int LOADING = 4;
	private static final int HIDE = 5;
	    
	/**
	 * Both fields are set in onCreate, and every static method below dereferences them, so none of
	 * those methods may run before onCreate.
	 */
	private static GameActivity _instance;
	private static GameActivityHandler _handler;
    /**
     * A single worker thread runs queued dump uploads one at a time, in submission order.
     */
    public final ExecutorService _pool = Executors.newSingleThreadExecutor();
	
	private int awardFreeCoins;
    public ProgressBar progressBar;
    /**
     * Stays CHINA_MOBILE unless initTelecomPay matches another code list; the handler's
     * PAYMENT_MESSAGE case reads it to choose the billing path.
     */
    public int _TelecomOperator = CHINA_MOBILE;
    /**
     * Written by sendDumpFiles just before it queues the upload task.
     */
    public String _searchDir;
    public String _strRankResult;
    /**
     * The login callbacks stage these two values, and they are saved to preferences only when
     * AWARD_CLAIMED is handled.
     */
    public int _nLoginCounter;
    public long _loginTimestamp;
    
    public static GameActivity getinstance(){
        return _instance;
    }
	
	static {
		// Loading the library in the static initializer binds the native methods before any
		// instance exists.
		System.loadLibrary("cocos2dcpp");
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;
		_handler = new GameActivityHandler(this);

		// 应用运行时，保持屏幕高亮，不锁屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initTelecomPay();
		
		setVolumeControlStream (AudioManager.STREAM_MUSIC);

        DeviceInformation.getDeviceInformation(this);
        // Login finishes asynchronously in Parse callbacks, so onCreate returns before any award
        // has been computed.
        login();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes any reminder that AlarmReceiver posted under the same id.
		notificationManager.cancel(19820123);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public native void setMusic(boolean ifPlayMusic);
	public native void addCrystal(int nCurrencyIndex);
	private native void awardCrystal(int nLoginCounter, boolean bIsWeekend);
	public native void nativeOnWindowFocusChanged(boolean hasFocus);
	
	protected void registerNotification()
	{
		
		// Request code 0 with FLAG_UPDATE_CURRENT produces an equal PendingIntent on every call,
		// so each call replaces the previously set alarm rather than adding another.
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, 
				new Intent(this, AlarmReceiver.class), 
				PendingIntent.FLAG_UPDATE_CURRENT); 
		Calendar c = Calendar.getInstance();
		// A one-shot wake-up alarm 23 hours 50 minutes ahead: 23*3,600,000 + 50*60,000 =
		// 85,800,000 ms.
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + 23 * 60 * 60 *1000+ 50*60*1000, pi);
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
	    // Native code is notified before the framework handles the focus change.
	    nativeOnWindowFocusChanged(hasFocus);
	    super.onWindowFocusChanged(hasFocus);
	}
	
	private void initTelecomPay() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Operator strings that match no list fall to the default branch. A null operator skips
		// every SDK init and leaves _TelecomOperator at CHINA_MOBILE.
		String strSim = manager.getSimOperator();
		if (strSim != null) {
			if (strSim.contentEquals("46000") || strSim.contentEquals("46002") || strSim.contentEquals("46007")) {
				// 移动支付
				GameInterface.initializeApp(this);
			}
			else if (strSim.contentEquals("46001") || strSim.contentEquals("46006") || strSim.contentEquals("46010")) {
				// 联通支付
				_TelecomOperator = 3;
			}
			else if (strSim.contentEquals("46003") || strSim.contentEquals("46005")) {
				// 电信支付
				EgamePay.init(this);
				_TelecomOperator = CHINA_TELECOM;
			} else {
				// 默认支付
				GameInterface.initializeApp(this);
			}
		}
	}
	
    /**
     * 自动登录
     */
    private void login() {
      SharedPreferences prefs = getSharedPreferences("default", Context.MODE_PRIVATE);
      String strUserServerId = prefs.getString("UserServerId", "");
      long lastLoginTimestamp = prefs.getLong("LastLoginTimestamp", 0);
      // LastLoginTimestamp is written only when an award is claimed, so 0 means no claim has been
      // saved yet; each such start generates and overwrites a new user id.
      if (lastLoginTimestamp == 0) {
      	// 登录服务器
    	  SharedPreferences.Editor editor = prefs.edit();
    	  // A random UUID joined to the device id forms the per-install user id.
    	  strUserServerId = UUID.randomUUID().toString() + "-" + DeviceInformation.getDeviceId();
    	  editor.putString("UserServerId", strUserServerId);
          // commit writes synchronously, so the id is stored before the network save begins.
          editor.commit();

          // 插入登录表
          final ParseObject userLogin = new ParseObject("UserLogin");
          userLogin.put("UserId", strUserServerId);
      	  userLogin.put("Locale", getLocaleCountry());
      	  // After a successful save, the fetch reads the server-assigned createdAt, which is used
      	  // as the login time instead of the device clock.
      	  userLogin.saveInBackground(new SaveCallback() {
		    	  @Override
		          public void done(ParseException e) {
		    		  if (e == null) {
		    			  userLogin.fetchInBackground(new GetCallback<ParseObject>() {
		    				  @Override
		    				  public void done(ParseObject object, ParseException e) {
		    					if (e == null && object != null) {
		    						_loginTimestamp = object.getCreatedAt().getTime();
		    						// A first login always counts as day 1 of the counter.
		    						_nLoginCounter = 1;
		    						// 发放水晶
		    						awardCrystal(_nLoginCounter, isWeekend(object.getCreatedAt()));
		    					}
		    				  }
		    			  });
		    		  }
		          }
		      });
      } else {
    	  // For a returning user, the award depends on the time since the last claimed login.
    	  getLoginAward(strUserServerId, lastLoginTimestamp);
      }
    }
      
    /**
     * Returns true for Wednesday, Saturday or Sunday in the default Calendar time zone; the result
     * is passed to native awardCrystal as bIsWeekend.
     */
    private boolean isWeekend(Date date) {
    	boolean bIsWeekend = false;
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(date);
    	int nDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
    	
    	if ((nDayOfWeek == Calendar.WEDNESDAY) || (nDayOfWeek == Calendar.SATURDAY) || (nDayOfWeek == Calendar.SUNDAY)) {
    		bIsWeekend = true;
    	}
    	
    	return bIsWeekend;
    }
    
    /**
     * Returns "" when there is no default locale; getCountry itself may also return an empty code.
     */
    private String getLocaleCountry() {
    	String strCountry = "";
    	Locale locale = Locale.getDefault();
    	if (locale != null) {
    		strCountry = locale.getCountry();
    	}
    	
    	return strCountry;
    }
    
    private void getLoginAward(String strUserServerId, final long lastLoginTimestamp) {
    	final ParseObject userLogin = new ParseObject("UserLogin");
    	userLogin.put("UserId", strUserServerId);
    	userLogin.put("Locale", getLocaleCountry());
    	userLogin.saveInBackground(new SaveCallback() {
    		@Override
            public void done(ParseException e) {
    			// The fetch runs even if the save reported an error; only the fetch's own error
    			// and result are checked.
    			userLogin.fetchInBackground(new GetCallback<ParseObject>() {
    				@Override
    				public void done(ParseObject object, ParseException e) {
    					if (e == null && object != null) {
    						Date date = object.getCreatedAt();
    						// diff is in seconds, and anything over 82,800 (23 hours) counts as a
    						// new day. For example, 86,400 s after the last claim the counter
    						// advances, while 36,000 s later awardCrystal receives -1 instead of a
    						// counter.
    						long diff = (date.getTime() - lastLoginTimestamp) / 1000;
    						if (diff > (23L * 3600)) {
    							getAwardCrystal(date);
    						} else {
    							// 发放水晶
        						awardCrystal(-1, isWeekend(date));
    						}
    					}
    				}
    			});
    		}
    	});
    }
    
    private void getAwardCrystal(Date date) {
    	SharedPreferences prefs = getSharedPreferences("default", Context.MODE_PRIVATE);
    	// A stored counter from 0 to 6 is incremented and 7 or more resets to 1, so stored 6 gives
    	// 7 and stored 7 gives 1. The result stays unsaved until AWARD_CLAIMED.
    	_loginTimestamp = date.getTime();
    	_nLoginCounter = prefs.getInt("LoginCounter", 0);
    	if (_nLoginCounter < 7) {
    		_nLoginCounter ++;
    	} else {
    		_nLoginCounter = 1;
    	}
    	// 发放水晶
    	awardCrystal(_nLoginCounter, isWeekend(date));
    }
	
	public void setupLoadingProgressBar() {
        // The bar is created and added to the window once, and later calls reuse it.
        if (progressBar == null) {
            progressBar = new ProgressBar(this);
            setupLayoutParams(progressBar, Gravity.CENTER);
        }
    }
	public String getAppVersion() {
		try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the package lookup fails or returns null.
        return "";
    }
	public String getDeviceType() {
		String deviceType = DeviceInformation.getDeviceType();
        if (deviceType == null) {
        	deviceType = "";
        }
        return deviceType;
	}
	public String getAndroidOsVersion() {
		String osVersion = DeviceInformation.getOsVersion();
        if (osVersion == null) {
        	osVersion = "";
        }
        return osVersion;
	}
	public String getAndroidSdkVersion() {
		int androidSdkInt = DeviceInformation.getAndroidSdkInt();
        // Concatenates the country code with the SDK level; for example "CN" and 19 give "CN19".
        return getLocaleCountry() + androidSdkInt;
	}

	private void setupLayoutParams(View view, final int gravity) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // A non-focusable panel window floats over the native surface without taking input, and it
        // starts invisible so showLoadProgress controls its visibility.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = gravity;

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(view, layoutParams);
        view.setVisibility(View.INVISIBLE);
    }
	
	public static void sendDumpFiles() {
		// Uploads search the app's data directory plus "/files".
		getinstance()._searchDir = getinstance().getApplicationInfo().dataDir;
		getinstance()._searchDir += "/files";
		getinstance()._pool.execute(new UploadDumpService());
	}

	// 评价
	public static void rate() {
		// Each static helper posts to the handler built in onCreate, so the UI work runs on that
		// handler's looper thread rather than on the caller's thread.
		_handler.sendMessage(_handler.obtainMessage(GameActivityHandler.RATE_GAME));
	}
	// 分享
	public static void share() {
		// Unlike the other helpers, share runs directly on the calling thread.
		String shareFile = ShareFileUtil.getShareFileFromAsset(_instance, "Share/share.jpg");
		ShareUtil.share(_instance, shareFile);
	}
    // 付费回调
	public void handlePaySuccess(int nCurrencyIndex) {
		// Makes the same native call that the billing listeners make on success.
		addCrystal(nCurrencyIndex);
	}
	public static void showLoadProgress(int show) {
		// show travels as arg1 and is applied directly as a View visibility value.
		_handler.sendMessage(_handler.obtainMessage(GameActivityHandler.SHOW_LOAD_PROGRESS, show, 0));
	}
	
	public static void payment(int index) {
		// index travels as arg1 and selects from the handler's eight-entry pay-code arrays, so
		// valid values are 0 to 7.
		_handler.sendMessage(_handler.obtainMessage(GameActivityHandler.PAYMENT_MESSAGE, index, 0));
	}

	public static void createLoadingProgress() {
		_handler.sendMessage(_handler.obtainMessage(GameActivityHandler.CREATE_LOADING_PROGRESS));
	}
	
    public static void awardClaimed() {
        _handler.sendMessage(_handler.obtainMessage(GameActivityHandler.AWARD_CLAIMED));
    }
	
	public static void exitGame() {
		_handler.sendMessage(_handler.obtainMessage(GameActivityHandler.EXIT_GAME));
    }
	
    public static void closeInterstitial() {
        _handler.sendMessage(_handler.obtainMessage(GameActivityHandler.CLOSE_INTERSTITIAL));
    }
    
    public static void showInterstitial() {
        _handler.sendMessage(_handler.obtainMessage(GameActivityHandler.SHOW_INTERSTITIAL));
    }
}
