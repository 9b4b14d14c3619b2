/*
 * Builds the main screen of a children's English song player that fetches a song list, downloads
 * each song's file and plays it with one shared MediaPlayer. GetTalesTask loads the list off the
 * main thread and fills the list view. It then downloads every song and queues the first one that
 * arrives for playing. Downloads for clicks, prev/next and completion run on worker threads in
 * playMusic, which report back through mHandler as message 10 (play the file named in the bundle)
 * or 11 (nothing to play). The handler is the only place that sets a data source and re-enables
 * the buttons. The stored play mode chooses the next index when a song ends, and an optional
 * countdown ends the process at a chosen time.
 */
package com.dradario.englishsong.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dradario.englishsong.R;
import com.dradario.englishsong.data.DataHandle;
import com.dradario.util.HttpDownloader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;

public class MainActivity extends Activity {
	
    static {
        /**
         * 设置是否对日志信息进行加密, 默认false(不加密).
         */
        AdManager.init("YOUR_APP_ID", "YOUR_APP_SECRET", 30, false);
	}
    
	/**
	 * One player serves every song: the handler resets it before each new source, and onDestroy
	 * releases it.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * True means the next showTaleList call slides the song list in; false means it slides it out.
	 */
	private boolean showFlag = true;
	Animation mShowAction, mHiddenAction;
	private LinearLayout mMenu;
	private ListView taleList;
	private ProgressBar dataLoadingBar;
	private ImageView coverImage;
	private TextView txtTitle;
	private TextView txtTimeRemain;
	private ImageButton btnPlay;
	private ImageButton btnPriv;
	private ImageButton btnNext;
	/**
	 * Set by playMusic before the range check, so it can briefly hold -1 or the list size; prev,
	 * next and completion all step from it.
	 */
	private int playIndex;// 当前播放的序号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        this.setContentView(R.layout.main);  
        
        // The ad banner is laid over the main layout, full width and anchored to the bottom right.
        AdView adView = new AdView(this);
        // 将广告条加入到布局中
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addContentView(adView, params);

		remindUser();
		
		mMenu = (LinearLayout) findViewById(R.id.listview_bg); 
		dataLoadingBar = (ProgressBar) findViewById(R.id.dataLoading);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTimeRemain = (TextView) findViewById(R.id.txtTimeRemain);
		coverImage = (ImageView) findViewById(R.id.cover_image);
		
        SharedPreferences settings = getSharedPreferences("com.dradario.englishsong", Context.MODE_PRIVATE);  
        // The stored value is a position in getPlaymodeData's order (0 single, 1 repeat, 2 list, 3
        // random); 2, list play, is used until the user picks one.
        int playModeNum = settings.getInt("play_mode", 2);
        
        final TextView txtPlayMode = (TextView) findViewById(R.id.txtPlayMode);
        txtPlayMode.setText(getPlaymodeData().get(playModeNum).get("ModeName").toString());
        
		// 自定义定时控件
        View timerView = View.inflate(this, R.layout.timer, null);
        
        // 定时器
        final MyCount[] count =  new MyCount[1];
        // 定时控件
		final TimePicker timePicker = (TimePicker) timerView.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		
		// 定时对话框
		final AlertDialog timerDialog = new AlertDialog.Builder(this).create();
		timerDialog.setTitle("设置播放停止时间");
		timerDialog.setView(timerView);
		timerDialog.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds today's date at the picked hour and minute. For example, picking 07:30 at
				// 22:00 gives 07:30:59 today, which is already past, so one day is added and the
				// countdown runs about 9.5 hours.
				Calendar cal = Calendar.getInstance(); 
				cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
				// Second 59 keeps playback going until the end of the chosen minute.
				cal.set(Calendar.SECOND, 59);
				if (cal.getTimeInMillis() < System.currentTimeMillis())
				{
					cal.add(Calendar.DATE, 1);
				}
				// 如果正在计时，则取消
				if (count[0] != null) {
					count[0].cancel();
				}				
		        // count is a one-element array so this listener can replace the running timer
		        // although the local reference is final; only one countdown exists at a time.
		        count[0] = new MyCount(cal.getTimeInMillis() - System.currentTimeMillis(), 1000);
		        count[0].start();

				timerDialog.cancel();
			}
		});
		timerDialog.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				timerDialog.cancel();
			}
		});
		ImageButton btnTimer = (ImageButton) findViewById(R.id.btnTimer);
		btnTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timerDialog.show();
			}
		});

        //播放模式按钮
        LayoutInflater factory = (LayoutInflater) this  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View configView = factory.inflate(R.layout.config, null);
        final ListView playmodeList = (ListView) configView
                .findViewById(R.id.playmodeList);  
        // The adapter is built from the same list as the mode label, so a clicked row's position
        // is the mode number stored below.
        SimpleAdapter playModeAdapter = new SimpleAdapter(this, getPlaymodeData(),
        		R.layout.list_item,  
                new String[] { "ModeImg", "ModeName" },  
                new int[] { R.id.modeImg, R.id.modeName });  
        playmodeList.setAdapter(playModeAdapter);
		
		final AlertDialog configDialog = new AlertDialog.Builder(this).create();  
		configDialog.setView(configView);
		configDialog.setTitle("选择播放模式");
		configDialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				configDialog.cancel();
			}
		});
		ImageButton btnConfig = (ImageButton) findViewById(R.id.btnConfig);
		btnConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				configDialog.show();
			}
		});
		playmodeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) { 
				SharedPreferences settings = getSharedPreferences("com.dradario.englishsong", Context.MODE_PRIVATE);  
				SharedPreferences.Editor editor = settings.edit(); 
				editor.putInt("play_mode", position);
				editor.commit();
				
                CharSequence modeName = ((TextView)view.findViewById(R.id.modeName)).getText();  
                txtPlayMode.setText(modeName);
                
				configDialog.cancel();
            }  
        });

		// 切换的动画
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		// The show animation moves the list from one parent height above into place; the hide
		// animation below moves it up by its own height. Each takes 800 ms.
		mShowAction.setDuration(800);
		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		mHiddenAction.setDuration(800);
		
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						SharedPreferences settings = getSharedPreferences("com.dradario.englishsong", Context.MODE_PRIVATE);  
				        // The mode is read again at every completion, so a change made while a
				        // song plays applies when it ends.
				        int playModeNum = settings.getInt("play_mode", 2);  
				        
						switch (playModeNum)
						{
						case 0://单曲播放
							break;
						case 1://单曲循环
							playMusic(playIndex);
							break;
						case 2://列表播放
							// After the last song this index equals the list size, which playMusic
							// treats as out of range: it shows the end-of-list toast and sends
							// message 11.
							playMusic(playIndex+1);
							break;
						case 3://随机播放
							Random rand = new Random(); 
				        	// Any index from 0 to size-1 may come up, including the song that just
				        	// ended.
				        	playMusic(rand.nextInt(taleList.getAdapter().getCount()));
							break;
						}
					}
				});

		taleList = (ListView) findViewById(R.id.taleList);
		taleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				try {
					playMusic(position);
					// Passing the current flag toggles it, so picking a song also slides the list
					// away.
					showTaleList(showFlag);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		ImageButton btnChoice = (ImageButton) findViewById(R.id.btnChoice);
		btnChoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTaleList(showFlag);
			}
		});
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles pause and resume of the current source; resuming is only tried once the
				// list has songs.
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.pause();
					btnPlay.setImageResource(R.drawable.btn_play);
				}
				else if (taleList.getCount() > 0)
				{
					mediaPlayer.start();
					btnPlay.setImageResource(R.drawable.btn_pause);
				}
			}
		});
		btnPriv = (ImageButton) findViewById(R.id.btnPriv);
		btnPriv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the first song this gives -1, which takes the same end-of-list path as
				// stepping past the last song.
				playMusic(playIndex -1);
			}
		});
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playMusic(playIndex + 1);
			}
		});

		// Starts the list load; playback begins from GetTalesTask once the list is filled.
		new GetTalesTask().execute("");
	}
	
	
	/**
	 * Plays the song at the given list position. It disables the transport buttons and shows the
	 * loading bar, then downloads on a new thread and hands the local path to mHandler. The
	 * success, failure and out-of-range branches each send a message, and the handler re-enables
	 * the buttons when it gets one.
	 */
	private void playMusic(int playIndex) {
		// The field is updated even when the index turns out to be out of range.
		this.playIndex = playIndex;
		
		// 加载数据
		dataLoadingBar.setVisibility(ProgressBar.VISIBLE);
		// 禁用相关按钮
		btnPlay.setClickable(false);
		btnNext.setClickable(false);
		btnPriv.setClickable(false);
		
		new Thread() {
			@Override
			public void run() {

				// Gives this worker thread a message queue, which Toast needs when it is made off
				// the main thread, as in the out-of-range branch.
				Looper.prepare();
				if (MainActivity.this.playIndex >= 0
						&& MainActivity.this.playIndex < taleList.getAdapter().getCount()) {// 索引判断
					@SuppressWarnings("unchecked")
					HashMap<String, Object> oMap = (HashMap<String, Object>) taleList
							.getAdapter().getItem(MainActivity.this.playIndex);
					String mp3Url = String.valueOf(oMap.get("url"));
					// Only a result other than -1 from downFile leads to a play message; -1
					// leads to message 11.
					if (HttpDownloader.getInstance().downFile(mp3Url) != -1) {// 下载成功
						String play_chapter = null;
						try {
							// The local name is the decoded last URL segment cut at its first dot,
							// plus ".mp3". For example, ".../baby%20song.v2.mp3" decodes to "baby
							// song.v2.mp3" and becomes "baby song.mp3" under the mp3 folder on
							// external storage.
							String url_utf_8 = URLDecoder.decode(mp3Url, "UTF-8");
							play_chapter = url_utf_8.substring(url_utf_8
									.lastIndexOf("/") + 1);
							play_chapter = play_chapter.substring(0,
									play_chapter.indexOf("."))
									+ ".mp3";

							String rootPath = Environment
									.getExternalStorageDirectory()
									+ "/mp3/英文儿歌";
							// The title and full path travel in the message bundle because the
							// handler has no other link to the chosen row.
							Message message = mHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("title", oMap.get("title").toString());
							data.putString("play_chapter", rootPath
									+ File.separator + play_chapter);
							message.setData(data);
							message.what = 10;// 播放
							mHandler.sendMessage(message);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {// 下载失败
						mHandler.sendEmptyMessage(11);
					}
					// No toast was made, so the loop below has nothing to show and ends at once.
					Looper.myLooper().quit();
				} else {
					Toast.makeText(MainActivity.this, "已播放到最后一首曲目了！",
							Toast.LENGTH_SHORT).show();
					
					Message message = mHandler.obtainMessage();
					message.what = 11;// 播放结束
					mHandler.sendMessage(message);
				}
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Slides the song list in or out, depending on the flag passed. The view is set to the
	 * starting state first, then the animation runs while the final state applies.
	 */
	private void showTaleList(boolean showFlag) {

		if (showFlag) {
			mMenu.setVisibility(View.GONE);
			mMenu.startAnimation(mShowAction);
			mMenu.setVisibility(View.VISIBLE);
		} else {
			mMenu.setVisibility(View.VISIBLE);
			mMenu.startAnimation(mHiddenAction);
			mMenu.setVisibility(View.GONE);
		}
		
		// The stored flag is flipped relative to the argument, so callers pass the field to get a
		// toggle.
		this.showFlag = !showFlag;
	}

	/**
	 * Returns a new list on each call. Its four entries' order defines the play mode numbers
	 * stored in preferences and tested in the completion listener.
	 */
	public static List<HashMap<String, Object>> getPlaymodeData() {  
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map = new HashMap<String, Object>();  
		map.put("ModeImg", R.drawable.single);  
		map.put("ModeName", "单曲播放");  
		data.add(map);  
		
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ModeImg", R.drawable.repeat);
		map1.put("ModeName", "单曲循环");
		data.add(map1);
		
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ModeImg", R.drawable.order);
		map2.put("ModeName", "列表播放");
		data.add(map2);
		
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ModeImg", R.drawable.random);
		map3.put("ModeName", "随机播放");
		data.add(map3);
		
		return data;
	}  
	
    /**
     * Loads the song list in the background and, on success, downloads every song in list order on
     * a separate thread. The first download that succeeds is sent to mHandler to play.
     */
    class GetTalesTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
    		Toast.makeText(MainActivity.this, "正在下载曲目，请耐心等待！", Toast.LENGTH_SHORT).show();
            super.onPreExecute();
        }

        //正数：曲目数量
        //错误-2：网络连接失败
        //错误-1：初始失败 
        @Override
        protected Integer doInBackground(String... param) {

        	Integer returnValue = -2;
        	if (networkAvailable())
        	{
	    		// The list is fetched here, off the main thread; an empty result is reported as -1
	    		// so nothing tries to play.
	    		List<HashMap<String, Object>> data = DataHandle.getTaleListData();
	    		if (data.size() == 0)
	    		{
	    			returnValue = -1;
	    		}
	    		else
	    		{
	       		 	final SimpleAdapter taleListAdapter = new SimpleAdapter(MainActivity.this, data, R.layout.talelist_item,  
				                new String[] { "title", "url", "time" },  
				                new int[] { R.id.taleName, R.id.taleUrl, R.id.taleTimes });  
				        
	       		 	// Views are touched on the UI thread only, before onPostExecute runs there.
	       		 	runOnUiThread(new Runnable() {
	       		 		@Override
	       		 		public void run() {
	       		 			taleList.setAdapter(taleListAdapter);
	       		 		}
	       		 	});
	                // A positive count tells onPostExecute to start the downloads; with two songs
	                // the result is 2.
	                returnValue = taleListAdapter.getCount();            
	    		}
        	}
        	else
        	{
        		returnValue = -2;
        	}

            return returnValue;
        }

        @Override
        protected void onPostExecute(final Integer result) {
        	// Only a positive count gets here; the -1 and -2 codes fall to the toasts below.
        	if (result > 0)
        	{
        		new Thread() {
        			@Override
					public void run() {
        				// 第一首下载成功的曲目立即播放
        				boolean isPlaying = true;
        				Looper.prepare();
        				// Each song is downloaded in turn, so later songs are already on storage
        				// when next or random play reaches them.
        				for(int i=0; i<taleList.getAdapter().getCount(); i++)
        				{
            				@SuppressWarnings("unchecked")
        					HashMap<String, Object> oMap = (HashMap<String, Object>) taleList
        							.getAdapter().getItem(i);
        					String mp3Url = String.valueOf(oMap.get("url"));
        					if (HttpDownloader.getInstance().downFile(mp3Url) != -1) {// 下载成功
        						String play_chapter = null;
        						try {
        							String url_utf_8 = URLDecoder.decode(mp3Url, "UTF-8");
        							play_chapter = url_utf_8.substring(url_utf_8
        									.lastIndexOf("/") + 1);
        							play_chapter = play_chapter.substring(0,
        									play_chapter.indexOf("."))
        									+ ".mp3";
        						} catch (UnsupportedEncodingException e) {
        							e.printStackTrace();
        						}

        						String rootPath = Environment
        								.getExternalStorageDirectory()
        								+ "/mp3/英文儿歌";
        							
        						if (isPlaying)
        						{
        							Message message = mHandler.obtainMessage();
    								Bundle data = new Bundle();
    								data.putString("title", oMap.get("title").toString());
    								data.putString("play_chapter", rootPath
    										+ File.separator + play_chapter);
	        						message.setData(data);
	        						message.what = 10;// 播放
	        						mHandler.sendMessage(message);
        						}
        						// After the first successful download the flag stays false, so
        						// only one play message is ever sent from this loop.
        						isPlaying = false;
        					}
        				}
        				if (isPlaying) {// 没有曲目下载成功
        					mHandler.sendEmptyMessage(11);
        				}
        				// Every song is done, so the loop below ends at once.
        				Looper.myLooper().quit();
        				Looper.loop();
        			}
        		}.start();
        	}
        	else
        	{
        		// On either failure code nothing plays, so the loading bar is hidden here instead
        		// of in the handler.
        		if (result == -1)
        		{
        			Toast.makeText(MainActivity.this, "初始化数据失败，请稍后重试。", Toast.LENGTH_SHORT).show();
        		}
        		else if (result == -2)
        		{
        			Toast.makeText(MainActivity.this, "网络连接失败，请检查网络设置。", Toast.LENGTH_SHORT).show();
        		}

        		// 隐藏加载框
        		dataLoadingBar.setVisibility(ProgressBar.INVISIBLE);
        	}
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (mediaPlayer.isPlaying())
        	{
        		mediaPlayer.pause();
        		btnPlay.setImageResource(R.drawable.btn_play);
        	}
        }
        // Back first pauses playback, then lets the default handling run. Its answer is kept, so
        // the window still gets the keys it handles, such as volume.
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
    	// Releases the player's native resources; messages that arrive later are dropped by the
    	// handler's isDestroyed check.
    	mediaPlayer.release();
    	super.onDestroy();
    }
    
	/**
	 * Runs on the main thread, where it owns every player and view change made after a download.
	 * Message 10 loads and starts a file; 11 only resets the screen.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A song that is ready after the screen is gone finds its player released.
			if (isDestroyed()) {
				return;
			}
			// Any message stops current playback, including the end-of-list message 11. It is
			// paused at its start, so the play button can start it again.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mediaPlayer.seekTo(0);
			}
			// prepare() blocks until the local file is ready, so start() follows straight after;
			// an IOException leaves the title and button image unchanged.
			if (msg.what == 10) {
				Bundle bundle = msg.getData();
				try {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(bundle.getString("play_chapter"));
					mediaPlayer.prepare();
					mediaPlayer.start();
					
					txtTitle.setText(bundle.getString("title"));
					btnPlay.setImageResource(R.drawable.btn_pause);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// After any message the cover is shown, the loading bar hidden and the buttons enabled
			// again, undoing what playMusic set.
			coverImage.setVisibility(ImageView.VISIBLE);
			// 隐藏加载框
			dataLoadingBar.setVisibility(ProgressBar.INVISIBLE);

			// 启用相关按钮
			btnPlay.setClickable(true);
			btnNext.setClickable(true);
			btnPriv.setClickable(true);
		}
	};
	
	/**
	 * True only when there is an active network that reports itself available; no active network
	 * gives false.
	 */
	public boolean networkAvailable()
	{
		ConnectivityManager connectivity = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable())
			return true;
		return false;
	}
	
    /**
     * Warns once at startup, before the list loads, that the mobile connection may cost money.
     */
    private void remindUser() { 
 	   ConnectivityManager connMgr = (ConnectivityManager)  getSystemService(CONNECTIVITY_SERVICE);
 	   NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
 	   // The cost warning appears only when the mobile connection is CONNECTED; a device
 	   // without mobile data has none.
 	   if(mobile != null && mobile.getState().compareTo(NetworkInfo.State.CONNECTED) == 0){
 	   new AlertDialog.Builder(this). 
                setTitle("请注意"). 
                setMessage("当前的网络连接模式将会产生一定费用"). 
                setPositiveButton("知道了！", null). 
                show();
 	   }
 	}  
	/**     
	 * 定时器     
	 */     
	   class MyCount extends CountDownTimer{     
	         
	        /**
	         * Counts down to the time chosen in the timer dialog, showing the remaining time each
	         * second and ending the app when it reaches zero.
	         */
	        public MyCount(long millisInFuture, long countDownInterval) {     
	            super(millisInFuture, countDownInterval);     
	        }     
	     
	        /**     
	         * 定时结束     
	         */     
	        public void onFinish() {

			   // Ending the whole process is what stops playback; the activity is finished and the
			   // process killed, so nothing runs after this.
			   ActivityManager am = (ActivityManager) MainActivity.this.getSystemService (Context.ACTIVITY_SERVICE); 

			   am.restartPackage(getPackageName());

			   MainActivity.this.finish();

		       android.os.Process.killProcess(android.os.Process.myPid());
		       System.exit(0);
	        }     
	     
	        /**     
	         * 间隔一秒，执行运算     
	         */     
	        public void onTick(long millisUntilFinished) { 
	        	
	        	// For example, 3,725,000 ms gives 3725 s, 62 min and 1 h. Seconds become 5 and
	        	// minutes 2, so the text reads "01:02:05"; with no whole hour only minutes and
	        	// seconds appear.
	        	int second = (int)millisUntilFinished/1000;
	        	int minute = second/60;
	        	int hour = minute/60;
	        	second = second % 60;
	        	if (minute >= 60)
	        	{
	        		minute = minute%60;
	        	}
	        	txtTimeRemain.setText((hour>0?(hour<10?"0":"")+hour+":":"")
	        			+(minute<10?"0":"")+minute+":"
	        			+(second<10?"0":"")+second);
	        }     
	 }     
}
