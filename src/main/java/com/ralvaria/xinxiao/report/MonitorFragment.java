/*
 * Receives vital-sign data from a Bluetooth service and draws it as three sweeping waveforms
 * (heart, breathing, body movement) with matching numeric readouts. Control runs through one
 * main-thread Handler. The public entry points, the HTTP callbacks and the timers all post command
 * codes to it. The HTTP steps look up the bound device address, check the device's status, and
 * then either connect or start streaming. The Bluetooth listener forwards each pushed packet as a
 * message; processPushData decodes it into three shared float queues. A 100 ms timer then drains
 * those queues in chunks of up to 20 through getShowData into update2Data. The timers are
 * cancelled on pause, hide, stop and close, and Bluetooth steps stop short unless a binder and an
 * address have been supplied.
 */
package com.ralvaria.xinxiao.report;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.bluetooth.BluetoothService;
import com.ralvaria.xinxiao.bluetooth.BluetoothService.BluetoothListener;
import com.ralvaria.xinxiao.comm.OnStartFragmentListener;
import com.ralvaria.xinxiao.device.DeviceBluethoothInfo;
import com.ralvaria.xinxiao.dialog.Dialog2Button;
import com.ralvaria.xinxiao.dialog.Dialog2Button.Button2ClickListener;
import com.ralvaria.xinxiao.dialog.DialogButton;
import com.ralvaria.xinxiao.dialog.DialogButton.ButtonClickListener;
import com.ralvaria.xinxiao.dialog.DialogNotify;
import com.ralvaria.xinxiao.dialog.DialogTrip;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 体征监测主页面，有蓝牙相关的操作。
 */
public class MonitorFragment extends Fragment
{
	private LineChart chart_heart;
	private LineChart chart_breath;
	private LineChart chart_sleep;
	/**
	 * Upper bounds for the numeric readouts: CMD_SET_TEXT leaves a readout blank when its value
	 * falls outside 0 to the bound, and processPushData also clamps the heart value to this one.
	 */
	final private int MAXHEARTRATE=120;
	private final int MAXBREATHING=50;
	private final int MAXBODYMOVE=800;
	private TextView tv_value_heart ;
	private TextView tv_value_breath ;
	private TextView tv_value_sleep ;
	private ImageView iv_bluetooth_monitor;
	
	/**
	 * Number of x positions on each chart; update2Data advances round through 0 to this value,
	 * then wraps and flips direction.
	 */
	private static final int linepointcount=1000;
	private LineData heart_data;
	private LineData breath_data;
	private LineData sleep_data;
	/**
	 * Each chart holds a pair of data sets (1/2 heart, 3/4 breathing, 5/6 movement). One pair
	 * member holds the previous sweep and the other the sweep being drawn; direction selects which
	 * one loses entries and which gains them.
	 */
	private LineDataSet set1;
	private LineDataSet set2;
	private LineDataSet set3;
	private LineDataSet set4;
	private LineDataSet set5;
	private LineDataSet set6;
	/**
	 * Period in milliseconds of the timer that posts CMD_SHOW_VIEW; each tick can draw at most 20
	 * samples per chart.
	 */
	private int refreshperoid=100;
	/**
	 * direction 0 appends new points to sets 2/4/6 and removes from 1/3/5, and 1 does the reverse.
	 * round is the x index where the next chunk starts. isFirst marks the first chunk of a sweep,
	 * which clears 20 extra old entries ahead of the cursor.
	 */
	int direction=0;
	int round=0;
	boolean isFirst=true;
	/**
	 * Chunk passed from getShowData to update2Data; all three arrays are created with the same
	 * length in one call.
	 */
	private float[] newdata;
	private float[] newdata2;
	private float[] newdata3;
	// 时间队列
	private ArrayList<String> xVals;
	boolean hasSendCMDBluetooth=false;
	/**
	 * Seconds since the epoch at the last onResume; while it is still -1, sendVisitStat_http posts
	 * nothing.
	 */
	private long startInTime=-1;
	
	private BluetoothService.BluetoothBindServiceBinder serviceBinder=null;
	
	/**
	 * Address of the bound device, upper-cased when it comes from the server; startRealtime and
	 * startScanBluetooth clear it before fetching it again.
	 */
	private String bluetoothMAC=null;
	
	/**
	 * Decoded sample queues, filled by processPushData and drained from the head by getShowData,
	 * with both working under the fragment's monitor. Samples stop being added once the longest
	 * queue holds 500, but the check comes before a packet is added, so a queue can reach 502.
	 */
	private List<Float> bluetoothData1=new ArrayList<Float>();
	private List<Float> bluetoothData2=new ArrayList<Float>();
	private List<Float> bluetoothData3=new ArrayList<Float>();
	
	/**
	 * Latest readout values, set from 6-byte packets and shown by CMD_SET_TEXT.
	 */
	private int unitHeart = 0;
	private int unitBreath = 0;
	private int unitMove = 0;
	
	/**
	 * timer drives chart refresh, showTextTimer makes the readouts blink once per second, and
	 * connBlueTimer blinks the Bluetooth icon while a connection is pending.
	 */
	private Timer timer = null;	
	private Timer showTextTimer =null;
	private Timer connBlueTimer=null;
	private boolean isShowConnBlue=false;
	/**
	 * Command codes carried in msg.what to uiHandle; each one selects one case of its switch.
	 */
	final private int CMD_SHOW_VIEW=1;
	final private int CMD_UPDATE_VIEW=2;
	final private int CMD_CLEAR_TEXT=3;
	final private int CMD_SET_TEXT=4;
	final private int CMD_INIT_BLUE=5;
	final private int CMD_STOP_RECV=6;
	final private int CMD_START_RECV=7;
	final private int CMD_SCAN_NO_BLUE=8;
	final private int CMD_PROC_PUSHDATA=9;
	final private int CMD_SHOW_HIDE_BLUE=10;
	final private int CMD_CONN_BLUE_T=11;
	final private int CMD_CHECK_BLUEMAC=12;
	final private int CMD_CLOSE_BLUE=13;
	final private int CMD_BTN_SHOW_T=14;
	final private int CMD_SCAN_GETMAC=15;
	final private int CMD_REAL_GETMAC=16;
	final private int CMD_GET_INFOTXT=17;
	final private int CMD_INFOTXT_F=18;
	final private int CMD_INFOTXT_LOCAL=19;
	/**
	 * While true, a disconnect raises no dialog; it becomes false after the first successful
	 * connection.
	 */
	private boolean isFirstConnBlue=true;
	private PowerManager.WakeLock wakeLock=null;
	private PowerManager powerManager = null;
	/**
	 * Chooses where a positive device-status check leads: true goes to CMD_START_RECV (stream over
	 * the existing link), false to CMD_INIT_BLUE (connect first).
	 */
	private boolean isRealTimeBlue=false;//实时检查下的绑定数据
	private int showDataCalls=0;
	private int receivedSamples=0;
	private int everySecondRead=6*33;
	/**
	 * Becomes true on the first data packet, so the refresh timers start only once per stream;
	 * stop, close and a failed address lookup set it back to false.
	 */
	private boolean mBtConnection = false;
	private boolean mstopRealtime = false;
	/**
	 * Set in onPause when a stream was running and not stopped on purpose, so that onResume can
	 * restart it.
	 */
	private boolean mResumeRealtime = false;//暂停前正在实时接收，恢复时重新开始
	/**
	 * When false, the blink cycle leaves the heart readout in place; processPushData sets it from
	 * the movement values of each 18-byte packet.
	 */
	private boolean isClearHear = true;
	private OnStartFragmentListener onStartFragmentListener=null;
	/**
	 * When a listener is set, commands and Bluetooth initialisation go through it instead of the
	 * service binder.
	 */
	public void SetOnStartFragmentListener(OnStartFragmentListener listener)
	{
		onStartFragmentListener=listener;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// init_data must run before initChart, because initChart reads back the LineData objects
		// that init_data installs.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.report_monitor_bluetooth, null);
		iv_bluetooth_monitor=(ImageView) view.findViewById(R.id.iv_bluetooth_monitor);
		chart_heart = (LineChart) view.findViewById(R.id.chart_heart);
		chart_breath = (LineChart) view.findViewById(R.id.chart_breath);
		chart_sleep = (LineChart) view.findViewById(R.id.chart_sleep);
		tv_value_heart = (TextView) view.findViewById(R.id.tv_value_heart);
		tv_value_breath = (TextView) view.findViewById(R.id.tv_value_breath);
		tv_value_sleep = (TextView) view.findViewById(R.id.tv_value_sleep);
		tv_value_heart.setText(String.valueOf(unitHeart));
		tv_value_breath.setText(String.valueOf(unitBreath));
		tv_value_sleep.setText(String.valueOf(unitMove));
		hasSendCMDBluetooth=false;
		setViewClick();
		init_data();
		initChart();
		
		try
		{
			// A full wake lock with reference counting turned off, so one release ends it however
			// many times onResume acquired it. A failure here leaves wakeLock null, and every
			// later acquire and release sits inside a try that swallows the error.
			powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);  
			wakeLock =powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MY Lock");
			wakeLock.setReferenceCounted(false);
		}
		catch(Exception e1)
		{
			
		}
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// Start of the visit interval reported by sendVisitStat_http on pause or hide.
			startInTime=System.currentTimeMillis()/1000;
			wakeLock.acquire();
		}
		catch(Exception e)
		{
		}
		// Restarts a stream that onPause interrupted; the flag is cleared first, so this happens
		// only once per pause.
		if (mResumeRealtime)
		{
			mResumeRealtime=false;
			mstopRealtime=false;
			uiHandle.sendEmptyMessageDelayed(CMD_START_RECV, 10);
		}
		System.out.println("MonitorFragment onResume");
	}
	
	@Override
	public void onPause()
	{
		try
		{
			if (timer!=null)
			{
				timer.cancel();
				timer=null;
			}
			if (connBlueTimer!=null)
			{
				connBlueTimer.cancel();
				connBlueTimer=null;
			}
			if (showTextTimer!=null)
			{
				showTextTimer.cancel();
				showTextTimer=null;
			}
			sendVisitStat_http();
			wakeLock.release();
		}
		catch(Exception e)
		{
			
		}
		// Must be computed before stopRealtime, because stopRealtime sets mstopRealtime to true.
		// If the order were swapped, a paused stream would never be resumed.
		mResumeRealtime=mBtConnection&&!mstopRealtime;
		stopRealtime();
		Log.e("iii", "onPause send stopRealtime()");
		super.onPause();
		System.out.println("onPause");
	}
	
	@Override
	public void onDestroy()
	{
		Log.e("iii", "onDestroy");
		// Drops a pending 15-second connection timeout so it cannot show a dialog after the
		// fragment is gone.
		uiHandle.removeMessages(CMD_CONN_BLUE_T);
		try
		{
			if (timer!=null)
			{
				timer.cancel();
				timer=null;
			}
			if (connBlueTimer!=null)
			{
				connBlueTimer.cancel();
				connBlueTimer=null;
			}
			if (showTextTimer!=null)
			{
				showTextTimer.cancel();
				showTextTimer=null;
			}
			wakeLock.release();
		}
		catch(Exception ex)
		{
			
		}
		super.onDestroy();
		System.out.println("onDestroy");
	}
	
	public void setMac(String mac)
	{
		// A null address is ignored, so any address already set is kept.
		if (mac!=null)
		{
			bluetoothMAC=mac;
		}
	}
	
	public void setBluetoothBinder(BluetoothService.BluetoothBindServiceBinder binder)
	{
		serviceBinder=binder;
		System.out.println("monitor setBluetoothBinder:"+binder);
	}
	
	public void resetBluetoothBinder(BluetoothService.BluetoothBindServiceBinder binder)
	{
		serviceBinder=binder;
		System.out.println("monitor resetBluetoothBinder:"+binder);
		// Unlike setBluetoothBinder, this also starts the connect flow with the new binder.
		uiHandle.sendEmptyMessageDelayed(this.CMD_INIT_BLUE, 10);
	}
	
	public void startScanBluetooth()
	{
		// Scan flow: fetch the bound address, check the device status, then CMD_INIT_BLUE, because
		// isRealTimeBlue is false.
		isFirstConnBlue=true;
		bluetoothMAC=null;
		isRealTimeBlue=false;
		uiHandle.sendEmptyMessageDelayed(this.CMD_SCAN_GETMAC, 10);
	}
	
	public void stopRealtime()
	{
		// The flag is set at once, but the stop command and the timer cancellation run later on
		// the handler.
		mstopRealtime = true;
		System.out.println("monitor stopRealtime");
		uiHandle.sendEmptyMessageDelayed(this.CMD_STOP_RECV, 10);
	}
	
	public void startRealtime()
	{
		mstopRealtime = false;
		isFirstConnBlue=true;
		bluetoothMAC=null;
		// Real-time flow: same address and status lookup as a scan, but it ends in CMD_START_RECV.
		isRealTimeBlue=true;
		System.out.println("monitor startRealtime");
		uiHandle.sendEmptyMessageDelayed(this.CMD_REAL_GETMAC, 10);
	}
	
	/**
	 * Created with the no-argument constructor on the thread that builds the fragment, so every
	 * case runs on that thread. Timer threads and HTTP callbacks reach the views only by posting
	 * here.
	 */
	private Handler uiHandle=new Handler() {//set main Thread
		
		public void handleMessage(android.os.Message msg)
		{
			int cmd=msg.what;
			switch(cmd)
			{
				case CMD_SHOW_VIEW:
					getShowData();
					break;
				case CMD_UPDATE_VIEW:
					try
					{
						// update2Data replaces each chart's LineData on every call, so the current
						// objects are read back from the charts before each update.
						heart_data = chart_heart.getData();
						breath_data = chart_breath.getData();
						sleep_data = chart_sleep.getData();
						// msg.obj is the chunk length as a string, set by getShowData.
						update2Data(msg.obj.toString());
					}
					catch(Exception e)
					{
						
					}
					break;
				case CMD_CLEAR_TEXT:
					// Blanks the readouts and refills them 100 ms later. Driven once a second by
					// showTextTimer, this makes them blink; the heart readout stays put while
					// isClearHear is false.
					if(isClearHear){
						tv_value_heart.setText("");						
					}
					tv_value_breath.setText("");
					tv_value_sleep.setText("");
					uiHandle.sendEmptyMessageDelayed(CMD_SET_TEXT, 100);
					break;
				case CMD_SET_TEXT:
					if(unitHeart>=0&&unitHeart<=MAXHEARTRATE){
						tv_value_heart.setText(String.valueOf(unitHeart));
					}
					if(unitBreath>=0&&unitBreath<=MAXBREATHING){
						tv_value_breath.setText(String.valueOf(unitBreath));
					}
					if(unitMove>=0&&unitMove<=MAXBODYMOVE){
						tv_value_sleep.setText(String.valueOf(unitMove));
					}
					break;
				case CMD_INIT_BLUE:
					initBluetooth();
					break;
				case CMD_STOP_RECV:
					if (serviceBinder!=null&&serviceBinder.isConnectedBluetooth())
					{
						try
						{
							// Frame format: "XXDS", then the Base64 payload length as four
							// upper-case hex digits, then the payload, then "XXDE|". The last
							// character is cut because Base64.DEFAULT ends its output with a
							// newline. For example, a 28-character payload gives "1C", padded to
							// "001C".
							String sportsinfo = "{\"cmd\":\"endreqrealtime\"}";
							String sportsinfoEncode=new String(Base64.encode(sportsinfo.getBytes(),Base64.DEFAULT));
							sportsinfoEncode=sportsinfoEncode.substring(0, sportsinfoEncode.length()-1);
							System.out.println(sportsinfoEncode);
							String sendStr="XXDS";
							int len=sportsinfoEncode.length();
							String s=Integer.toHexString(len).toUpperCase();
							for(int i=s.length();i<4;i++)
							{
								sendStr+="0";
							}
							sendStr+=s+sportsinfoEncode+"XXDE|";
							System.out.println(sendStr);
							System.out.println(sendStr.length());
							// The listener is preferred over the binder whenever both exist.
							if (onStartFragmentListener!=null)
							{
								onStartFragmentListener.sendCMD(sendStr);
							}
							else
							{
								serviceBinder.sendCMD(sendStr);
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					
					// Timers are cancelled even when no link is connected, so the display always
					// stops.
					try
					{
						if (timer!=null)
						{
							timer.cancel();
							timer=null;
						}
						if (connBlueTimer!=null)
						{
							connBlueTimer.cancel();
							connBlueTimer=null;
						}
						if (showTextTimer!=null)
						{
							showTextTimer.cancel();
							showTextTimer=null;
						}
						mBtConnection = false;
					}
					catch(Exception e)
					{
						
					}	
					break;
				case CMD_START_RECV:
					if (serviceBinder!=null&&serviceBinder.isConnectedBluetooth())
					{
						try
						{
							// Registers the listener for this address and then asks the device to
							// start streaming; without a link it falls back to the connect flow.
							serviceBinder.addBluetoothListener(bluetoothListener, bluetoothMAC,0,false);
							sendRealRpt();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						uiHandle.sendEmptyMessageDelayed(CMD_INIT_BLUE, 10);
					}
					break;
				case CMD_SCAN_NO_BLUE:
					if (getActivity()!=null)
					{
						DialogNotify dialog=new DialogNotify(getActivity(), "搜索失败", "未搜索到蓝牙地址！", R.drawable.ico_register_alert);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
					mBtConnection = false;
					break;
				// Only the first packet of a stream starts the refresh and blink timers.
				case CMD_PROC_PUSHDATA:
					if (!mBtConnection)
					{
						sendRealView();
						mBtConnection = true;
					}
					processPushData(msg.getData().getByteArray("pushlist"));
					break;
				case CMD_SHOW_HIDE_BLUE:
					if (isShowConnBlue)
					{
						iv_bluetooth_monitor.setVisibility(View.VISIBLE);
					}
					else
					{
						iv_bluetooth_monitor.setVisibility(View.INVISIBLE);
					}
					break;
				case CMD_CONN_BLUE_T:
					// Runs 15 seconds after initBluetooth began connecting. If there is still no
					// link, it stops the icon blinking and tells the user the connection failed.
					if(serviceBinder==null||!serviceBinder.isConnectedBluetooth())
					{
						doConnectBluetooth(true);
						showTripDialog("蓝牙未连接成功！");
					}
					
					if(iv_bluetooth_monitor!=null)
					{
						iv_bluetooth_monitor.setVisibility(View.VISIBLE);
						iv_bluetooth_monitor.setClickable(true);
					}
					break;
				case CMD_CHECK_BLUEMAC:
					checkBlueMac();
					break;
				case CMD_CLOSE_BLUE:
					closeBluetooth();
					if(iv_bluetooth_monitor!=null)
					{
						iv_bluetooth_monitor.setVisibility(View.VISIBLE);
						iv_bluetooth_monitor.setClickable(true);
					}
					break;
				case CMD_BTN_SHOW_T:
					iv_bluetooth_monitor.setVisibility(View.VISIBLE);
					iv_bluetooth_monitor.setClickable(true);
					break;
				case CMD_SCAN_GETMAC:
					getScanBindMac_http();
					break;
				case CMD_REAL_GETMAC:
					getRealBindMac_http();
					break;
				case CMD_GET_INFOTXT:
					getInfoTxt_http();
					break;
				case CMD_INFOTXT_F:
					doDeviceUnCheckProc();
					break;
				case CMD_INFOTXT_LOCAL:
					doLocalInfoTxt_check();
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * The icon toggles the link. A binder that is null or throws leaves isConn at 0. With no
	 * address or binder it only shows a message; otherwise it offers to connect or to disconnect.
	 */
	private void setViewClick()
	{
		iv_bluetooth_monitor.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				int isConn=0;
				try
				{
					if (!(serviceBinder.isConnectedBluetooth()))
					{isConn=0;}
					else
					{isConn=1;}
				}
				catch(Exception e)
				{
					
				}
				if (bluetoothMAC==null||serviceBinder==null)
				{
					showTripDialog("无绑定设备，无法查看实时波形!");
					return;
				}
				
				if (isConn<=0)
				{
					final Dialog2Button dialog=new Dialog2Button(getActivity(), "稍后", "马上", "打开蓝牙允许“心晓健康”连接到设备");
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					dialog.addClickListener(new Button2ClickListener()
					{
						
						// The right button confirms, posting CMD_INIT_BLUE here and CMD_CLOSE_BLUE
						// in the disconnected-state dialog below.
						@Override
						public void doRight()
						{
							dialog.cancel();
							uiHandle.sendEmptyMessageDelayed(CMD_INIT_BLUE, 10);
						}
						
						@Override
						public void doLeft()
						{
							iv_bluetooth_monitor.setVisibility(View.VISIBLE);
							iv_bluetooth_monitor.setClickable(true);
							dialog.cancel();
						}
					});
				}
				else
				{
					final Dialog2Button dialog=new Dialog2Button(getActivity(), "取消", "确定", "断开蓝牙");
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					dialog.addClickListener(new Button2ClickListener()
					{
						
						@Override
						public void doRight()
						{
							dialog.cancel();
							uiHandle.sendEmptyMessageDelayed(CMD_CLOSE_BLUE, 10);
						}
						
						@Override
						public void doLeft()
						{
							iv_bluetooth_monitor.setVisibility(View.VISIBLE);
							iv_bluetooth_monitor.setClickable(true);
							dialog.cancel();
						}
					});
				}
			}
		});
	}
	
	
	/**
	 * Fixes each hidden y-axis range to the raw sample scale: heart 1700 to 2600, breathing 1950
	 * to 2050, movement 0 to 4000. Axes, legend, border and touch are all turned off, so the
	 * charts show only lines.
	 */
	private void initChart()
	{
		// 心跳附属坐标轴
		YAxis leftAxis = chart_heart.getAxisLeft();
		leftAxis.removeAllLimitLines();
		leftAxis.setAxisMaxValue(2600f);
		leftAxis.setAxisMinValue(1700f);
		leftAxis.setStartAtZero(false);
		chart_heart.getXAxis().setEnabled(false);
		chart_heart.getAxisLeft().setEnabled(false);
		chart_heart.getAxisRight().setEnabled(false);
		chart_heart.setBorderColor(Color.TRANSPARENT);
		chart_heart.setTouchEnabled(false);
		chart_heart.setDescription("");
		chart_heart.getLegend().setEnabled(false);
		// 呼吸附属坐标轴
		YAxis leftAxis2 = chart_breath.getAxisLeft();
		leftAxis2.removeAllLimitLines();
		leftAxis2.setAxisMaxValue(2050f);
		leftAxis2.setAxisMinValue(1950f);
		leftAxis2.setStartAtZero(false);
		chart_breath.getXAxis().setEnabled(false);
		chart_breath.getAxisLeft().setEnabled(false);
		chart_breath.getAxisRight().setEnabled(false);
		chart_breath.setBorderColor(Color.TRANSPARENT);
		chart_breath.setTouchEnabled(false);
		chart_breath.setDescription("");
		chart_breath.getLegend().setEnabled(false);
		// 体动附属坐标轴
		YAxis leftAxis3 = chart_sleep.getAxisLeft();
		leftAxis3.removeAllLimitLines();
		leftAxis3.setAxisMaxValue(4000f);
		leftAxis3.setAxisMinValue(0f);
		leftAxis3.setStartAtZero(false);
		chart_sleep.getXAxis().setEnabled(false);
		chart_sleep.getAxisLeft().setEnabled(false);
		chart_sleep.getAxisRight().setEnabled(false);
		chart_sleep.setBorderColor(Color.TRANSPARENT);
		chart_sleep.setTouchEnabled(false);
		chart_sleep.setDescription("");
		chart_sleep.getLegend().setEnabled(false);
		chart_heart.animateX(2000, Easing.EasingOption.EaseInCubic);
		chart_breath.animateX(2000, Easing.EasingOption.EaseInCubic);
		chart_sleep.animateX(2000, Easing.EasingOption.EaseInCubic);
		heart_data = chart_heart.getData();
		breath_data = chart_breath.getData();
		sleep_data = chart_sleep.getData();
	}

	/**
	 * Builds 1000 x labels shared by all charts. The first set of each pair gets a flat baseline
	 * at every x (2150 for heart, 2000 for the others); the second set starts empty. The first
	 * sweep therefore overwrites the baseline.
	 */
	private void init_data()
	{
		// 初始化变量
		xVals = new ArrayList<String>();
		for (int i = 0; i < linepointcount; i++)
		{
			xVals.add(String.valueOf(i));
		}
		
		// y轴的数据
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ArrayList<Entry> yVals2 = new ArrayList<Entry>();
		ArrayList<Entry> yVals3 = new ArrayList<Entry>();
		ArrayList<Entry> yVals4 = new ArrayList<Entry>();
		ArrayList<Entry> yVals5 = new ArrayList<Entry>();
		
		for (int i = 0; i < linepointcount; i++)
		{// y轴的初始数据
			yVals.add(new Entry(2150f, i));
			yVals2.add(new Entry(2000f, i));
			yVals4.add(new Entry(2000f, i));
		}

		// 初始化心跳图表
		set1 = new LineDataSet(yVals, "");
		set1.setColor(Color.WHITE);
		set1.setCircleColor(Color.WHITE);
		set1.setLineWidth(1f);
		set1.setCircleSize(0f);
		set1.setDrawCircleHole(false);
		set1.setValueTextSize(0f);
		set1.setFillAlpha(65);
		set1.setFillColor(Color.WHITE);
		set2 = new LineDataSet(yVals1, "");
		set2.setColor(Color.WHITE);
		set2.setCircleColor(Color.WHITE);
		set2.setLineWidth(1f);
		set2.setCircleSize(0f);
		set2.setDrawCircleHole(false);
		set2.setValueTextSize(0f);
		set2.setFillAlpha(65);
		set2.setFillColor(Color.WHITE);

		// 初始化呼吸图表
		set3 = new LineDataSet(yVals2, "");
		set3.setColor(Color.WHITE);
		set3.setCircleColor(Color.WHITE);
		set3.setLineWidth(1f);
		set3.setCircleSize(0f);
		set3.setDrawCircleHole(false);
		set3.setValueTextSize(0f);
		set3.setFillAlpha(65);
		set3.setFillColor(Color.WHITE);
		set4 = new LineDataSet(yVals3, "");
		set4.setColor(Color.WHITE);
		set4.setCircleColor(Color.WHITE);
		set4.setLineWidth(1f);
		set4.setCircleSize(0f);
		set4.setDrawCircleHole(false);
		set4.setValueTextSize(0f);
		set4.setFillAlpha(65);
		set4.setFillColor(Color.WHITE);

		// 初始化体动图表
		set5 = new LineDataSet(yVals4, "");
		set5.setColor(Color.WHITE);
		set5.setCircleColor(Color.WHITE);
		set5.setLineWidth(1f);
		set5.setCircleSize(0f);
		set5.setDrawCircleHole(false);
		set5.setValueTextSize(0f);
		set5.setFillAlpha(65);
		set5.setFillColor(Color.WHITE);
		set6 = new LineDataSet(yVals5, "");
		set6.setColor(Color.WHITE);
		set6.setCircleColor(Color.WHITE);
		set6.setLineWidth(1f);
		set6.setCircleSize(0f);
		set6.setDrawCircleHole(false);
		set6.setValueTextSize(0f);
		set6.setFillAlpha(65);
		set6.setFillColor(Color.WHITE);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets
		dataSets.add(set2); // add the datasets
		LineData data = new LineData(xVals, dataSets);
		chart_heart.setData(data);

		ArrayList<LineDataSet> dataSets2 = new ArrayList<LineDataSet>();
		dataSets2.add(set3);
		dataSets2.add(set4);
		LineData data2 = new LineData(xVals, dataSets2);
		chart_breath.setData(data2);

		ArrayList<LineDataSet> dataSets3 = new ArrayList<LineDataSet>();
		dataSets3.add(set5);
		dataSets3.add(set6);
		LineData data3 = new LineData(xVals, dataSets3);
		chart_sleep.setData(data3);
	}

	// 更新图表
	private void update2Data(String lenStr)
	{
		// Draws one chunk of a sweep. Old entries are removed from one set of each pair, and new
		// points are added to the other at x = round + i. The cursor then advances, and on
		// reaching 1000 it wraps with the roles swapped, so the trace overwrites itself like a
		// monitor display.
		try
		{
			synchronized(this)
			{
				// 初始化变量
				set1 = heart_data.getDataSetByIndex(0);
				set2 = heart_data.getDataSetByIndex(1);
				set3 = breath_data.getDataSetByIndex(0);
				set4 = breath_data.getDataSetByIndex(1);
				set5 = sleep_data.getDataSetByIndex(0);
				set6 = sleep_data.getDataSetByIndex(1);
				// 获取当前要更新的数据条目数
				int len=Integer.parseInt(lenStr);
				// 不能超过最大点
				if (round + len > linepointcount)
					len = linepointcount - round;
				Log.e("update2Data","len:"+ len);
				// 正向更新
				if (direction == 0)
				{
					// 逐列更新
					int fc=0;
					// At the start of a sweep, 20 extra old entries are removed, which opens a gap
					// ahead of the new trace.
					if(isFirst){
						fc=20;
						for(int i=0;i<fc;i++){
							set1.removeEntry(i);
							set3.removeEntry(i);
							set5.removeEntry(i);
						}
						isFirst = false;
					}
					for (int i = 0; i < len ; i++)
					{
						// Guards against a length string larger than the arrays that getShowData
						// filled.
						if(i < newdata.length && i < newdata2.length && i < newdata3.length)	{
							set1.removeEntry(fc+i);
							set3.removeEntry(fc+i);
							set5.removeEntry(fc+i);
							set2.addEntry(new Entry(newdata[i], round + i));
							set4.addEntry(new Entry(newdata2[i], round + i));
							set6.addEntry(new Entry(newdata3[i], round + i));
						}
					}
				}
				// 反向更新
				else
				{
					int fc=0;
					if(isFirst){
						fc=20;
						for(int i=0;i<fc;i++){
							set2.removeEntry(i);
							set4.removeEntry(i);
							set6.removeEntry(i);
						}
						isFirst = false;
					}
					for (int i = 0; i < len ; i++)
					{
						if(i < newdata.length && i < newdata2.length && i < newdata3.length)	{
							set2.removeEntry(fc + i);
							set4.removeEntry(fc + i);
							set6.removeEntry(fc + i);
							set1.addEntry(new Entry(newdata[i], round + i));
							set3.addEntry(new Entry(newdata2[i], round + i));
							set5.addEntry(new Entry(newdata3[i], round + i));
						}
					}
				}

				// Example: round 980 plus len 20 gives 1000, so round resets to 0, direction
				// flips, and the next chunk again clears the 20-entry gap.
				round += len;
				if (round >= linepointcount)
				{
					 Log.e("update2Data","reverse");
					isFirst = true;
					round = 0;					
					if (direction == 0)
						direction = 1;
					else
						direction = 0;
				}
				// New LineData objects are built around the edited sets and the shared x labels,
				// and invalidate forces each chart to redraw.
				ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
				dataSets.add(set1); // add the data sets
				dataSets.add(set2); // add the data sets

				ArrayList<LineDataSet> dataSets2 = new ArrayList<LineDataSet>();
				dataSets2.add(set3);
				dataSets2.add(set4);

				ArrayList<LineDataSet> dataSets3 = new ArrayList<LineDataSet>();
				dataSets3.add(set5);
				dataSets3.add(set6);
				LineData data = new LineData(xVals, dataSets);
				LineData data2 = new LineData(xVals, dataSets2);
				LineData data3 = new LineData(xVals, dataSets3);
				chart_heart.setData(data);
				// 刷新图表
				chart_heart.invalidate();
				chart_breath.setData(data2);
				chart_breath.invalidate();
				chart_sleep.setData(data3);
				chart_sleep.invalidate();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//connect blue:
	private void doConnectBluetooth(boolean isStop)
	{
		// With isStop false, the icon blinks via a 200 ms timer that starts after 100 ms. With
		// isStop true, any blinking stops and the icon is left visible and clickable.
		try
		{
			isShowConnBlue=false;
			if (connBlueTimer!=null)
			{
				connBlueTimer.cancel();
				connBlueTimer=null;
			}
			if (!isStop)
			{
				TimerTask doBlue=new TimerTask()
				{
					@Override
					public void run()
					{
						// The toggle happens on the timer thread, but the visibility change is
						// applied on the handler.
						isShowConnBlue=!isShowConnBlue;
						uiHandle.sendEmptyMessage(CMD_SHOW_HIDE_BLUE);
					}
				};
				connBlueTimer=new Timer();
				connBlueTimer.schedule(doBlue, 100, 200);
			}
			
			if(isStop)
			{
				iv_bluetooth_monitor.setVisibility(View.VISIBLE);
				iv_bluetooth_monitor.setClickable(true);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Callbacks from the Bluetooth service. A connection sends the stream request and stops the
	 * blinking. Each non-empty byte packet is copied into an array and posted to the handler, so
	 * decoding happens on the main thread.
	 */
	private BluetoothListener bluetoothListener=new BluetoothListener()
	{
		
		@Override
		public void bluetoothList(List<DeviceBluethoothInfo> arrayList)
		{
			
		}
		
		@Override
		public void hasConnected()
		{
			System.out.println("monitorFG hasConnected");
			synchronized (this)
			{
				if (!hasSendCMDBluetooth)
				{
					hasSendCMDBluetooth=true;
				}
				sendRealRpt();
				doConnectBluetooth(true);
				isFirstConnBlue=false;
				if(iv_bluetooth_monitor!=null)
				{
					iv_bluetooth_monitor.setVisibility(View.VISIBLE);
					iv_bluetooth_monitor.setClickable(true);
				}
			}
		}
		
		@Override
		public void hasDisConnected()
		{
			System.out.println("monitorFG hasDisConnected");
			// Suppressed until a first connection, so failed connection attempts raise no
			// disconnect dialog.
			if(!isFirstConnBlue)
			{
				showTripDialog("蓝牙连接已断开！");
			}
		}
		
		@Override
		public void noBluetoothMac()
		{
			uiHandle.sendEmptyMessageDelayed(CMD_SCAN_NO_BLUE, 10);
		}
		
		@Override
		public void pushData(List<Byte> data)
		{
			if (data!=null&&data.size()>0)
			{
				byte[] bdArray=new byte[data.size()];
				for(int i=0;i<data.size();i++)
				{
					bdArray[i]=data.get(i);
				}
				
				Message msg=new Message();
				msg.what=CMD_PROC_PUSHDATA;
				msg.obj="1";
				Bundle bd=new Bundle();
				bd.putByteArray("pushlist", bdArray);
				msg.setData(bd);
				uiHandle.sendMessageDelayed(msg, 10);
			}
		}

		@Override
		public void pushData(String info) {
			
		}
	};
	
	/**
	 * Only tells the user when the address or binder is still missing; after a failed lookup the
	 * address stays null, because the flows cleared it first.
	 */
	private void checkBlueMac()
	{
		if (bluetoothMAC==null||serviceBinder==null)
		{
			showTripDialog("无绑定设备，无法查看实时波形!");
			return;
		}
	}
	
	/**
	 * Longest of the three queues, taken under the same monitor that guards the queue updates.
	 */
	private synchronized int getPushBufferSize()
	{
		int ret=0;
		int bd1=bluetoothData1.size();
		int bd2=bluetoothData2.size();
		int bd3=bluetoothData3.size();
		ret=bd1;
		if (bd2>ret)
		{ret=bd2;}
		if (bd3>ret)
		{ret=bd3;}
		return ret;
	}
	
	private void processPushData(byte[] listData)
	{
		// Packet types by length: 6 bytes are one heart/breath/movement readout triple; 12 and 18
		// bytes carry two or three waveform samples, each as three 2-byte values. Any other length
		// is dropped.
		if (listData==null||(listData.length!=18&&listData.length!=12&&listData.length!=6))
			return;
		
		try
		{			
			// Measured before the lock, so a packet is kept or dropped by the queue size at that
			// moment; receivedSamples counts even dropped packets.
			int curMaxLen=getPushBufferSize();
			synchronized(this)
			{
				if(listData.length==6){
					unitHeart = getDecode(listData[0],listData[1]);
					// Scaled and clamped. For example, 107 gives 100, and 150 gives 140, which is
					// clamped to 120; a negative value becomes 0. Breathing and movement are not
					// clamped here.
					unitHeart = (int) (unitHeart/1.07);
					if(unitHeart<0){
						unitHeart = 0;
					}
					if(unitHeart>MAXHEARTRATE){
						unitHeart=MAXHEARTRATE;
					}
					unitBreath = getDecode(listData[2],listData[3]);
					unitMove = getDecode(listData[4],listData[5]);
				}
				else if(listData.length==12)
				{
					receivedSamples+=2;
					if (curMaxLen<500)
					{
						float a1 ,a2,a3;
						a1 = getDecode(listData[0],listData[1]);
						a2 = getDecode(listData[2],listData[3]);
						a3 = getDecode(listData[4],listData[5]);
						bluetoothData1.add(a1);
						bluetoothData2.add(a2);
						bluetoothData3.add(a3);
						a1 = getDecode(listData[6],listData[7]);
						a2 = getDecode(listData[8],listData[9]);
						a3 = getDecode(listData[10],listData[11]);
						bluetoothData1.add(a1);
						bluetoothData2.add(a2);
						bluetoothData3.add(a3);
					}
				}
				else if(listData.length==18)
				{
					receivedSamples+=3;
					if (curMaxLen<500)
					{
						float sumData=0f;
						float a1 ,a2,a3;
						a1 = getDecode(listData[0],listData[1]);
						a2 = getDecode(listData[2],listData[3]);
						a3 = getDecode(listData[4],listData[5]);
						bluetoothData1.add(a1);
						bluetoothData2.add(a2);
						bluetoothData3.add(a3);
						sumData += a3;
						a1 = getDecode(listData[6],listData[7]);
						a2 = getDecode(listData[8],listData[9]);
						a3 = getDecode(listData[10],listData[11]);
						bluetoothData1.add(a1);
						bluetoothData2.add(a2);
						bluetoothData3.add(a3);
						sumData += a3;
						a1 = getDecode(listData[12],listData[13]);
						a2 = getDecode(listData[14],listData[15]);
						a3 = getDecode(listData[16],listData[17]);
						bluetoothData1.add(a1);
						bluetoothData2.add(a2);
						bluetoothData3.add(a3);
						// If the three movement values of the packet add up to exactly 6000 (for
						// example, 2000 each), the heart readout blinks with the others; any other
						// sum keeps it steady.
						if((sumData+a3)!=6000f){
							isClearHear = false;
						}else{
							isClearHear = true;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void sendRealView()
	{
		try
		{
			// Existing timers are cancelled first, so repeated calls never leave two refresh
			// timers running. The chart refresh starts after 2 s at refreshperoid intervals, and
			// the readout blink starts after 1 s at 1 s intervals.
			if (timer!=null)
			{
				timer.cancel();
				timer=null;
			}
			TimerTask tt=new TimerTask()
			{
				@Override
				public void run()
				{
					uiHandle.sendEmptyMessage(CMD_SHOW_VIEW);
				}
			};
			timer=new Timer();
			timer.schedule(tt, 2000, refreshperoid);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if (showTextTimer!=null)
			{
				showTextTimer.cancel();
				showTextTimer=null;
			}
			
			TimerTask showTextTask=new TimerTask()
			{
				@Override
				public void run()
				{
					uiHandle.sendEmptyMessage(CMD_CLEAR_TEXT);
				}
			};
			
			showTextTimer=new Timer();
			showTextTimer.schedule(showTextTask, 1000, 1000);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void sendRealRpt()
	{
		try
		{
			// Same framing as the stop command, with the request to start streaming. Any exception
			// is swallowed, including a null binder when no listener is set, and then nothing is
			// sent.
			String info_RealTime = "{\"cmd\":\"reqrealtime\"}";
			String sportsinfoEncode=new String(Base64.encode(info_RealTime.getBytes(),Base64.DEFAULT));
			sportsinfoEncode=sportsinfoEncode.substring(0, sportsinfoEncode.length()-1);
			System.out.println(sportsinfoEncode);
			String sendStr="XXDS";
			int len=sportsinfoEncode.length();
			String s=Integer.toHexString(len).toUpperCase();
			for(int i=s.length();i<4;i++)
			{
				sendStr+="0";
			}
			sendStr+=s+sportsinfoEncode+"XXDE|";
			System.out.println(sendStr);
			System.out.println(sendStr.length());
			if (onStartFragmentListener!=null)
			{
				onStartFragmentListener.sendCMD(sendStr);
			}
			else
			{
				serviceBinder.sendCMD(sendStr);
			}
		}
		catch(Exception e)
		{}
	}
	
	private void initBluetooth()
	{
		// Three outcomes. With no binder, nothing happens beyond showing the icon. With no
		// address, the user is told. Otherwise the listener is registered and the code either
		// starts connecting or, if already linked, starts receiving.
		if (serviceBinder==null)
		{
			System.out.println("monitor serviceBinder is null");
			if(iv_bluetooth_monitor!=null)
			{
				iv_bluetooth_monitor.setVisibility(View.VISIBLE);
				iv_bluetooth_monitor.setClickable(true);
			}
		}
		else if (bluetoothMAC==null)
		{
			System.out.println("monitor bluetoothMAC is null");
			if(iv_bluetooth_monitor!=null)
			{
				iv_bluetooth_monitor.setVisibility(View.VISIBLE);
				iv_bluetooth_monitor.setClickable(true);
			}
			uiHandle.sendEmptyMessageDelayed(this.CMD_CHECK_BLUEMAC, 50);
		}
		else
		{
			serviceBinder.addBluetoothListener(bluetoothListener, bluetoothMAC,0,false);
			if(!serviceBinder.isConnectedBluetooth())
			{
				doConnectBluetooth(false);
				if (onStartFragmentListener!=null)
				{
					onStartFragmentListener.onInitBluetooth();
				}
				else
				{
					serviceBinder.initBluetooth();
				}
				// Timeout check for the connection attempt; onDestroy removes it.
				uiHandle.sendEmptyMessageDelayed(CMD_CONN_BLUE_T, 15000);
				System.out.println("monitor initBluetooth isConnectedBluetooth false to init blue");
			}
			else
			{
				System.out.println("monitor isConnectedBluetooth true to CMD_START_RECV");
				uiHandle.sendEmptyMessageDelayed(this.CMD_START_RECV, 100);
				if(iv_bluetooth_monitor!=null)
				{
					iv_bluetooth_monitor.setVisibility(View.VISIBLE);
					iv_bluetooth_monitor.setClickable(true);
				}
			}
		}
	}
	
	/**
	 * Closes the link through the binder and stops all timers. The queues and charts keep their
	 * contents.
	 */
	private void closeBluetooth()
	{
		try
		{
			if (serviceBinder!=null)
			{
				serviceBinder.closeBluetooth();
			}
			
			if (timer!=null)
			{
				timer.cancel();
				timer=null;
			}
			
			if (connBlueTimer!=null)
			{
				connBlueTimer.cancel();
				connBlueTimer=null;
			}
			if (showTextTimer!=null)
			{
				showTextTimer.cancel();
				showTextTimer=null;
			}
			mBtConnection = false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs every refresh tick. When all three queues are non-empty, it takes len = min(20,
	 * smallest size) samples from the head of each; for example, sizes 35/33/40 give 20 and sizes
	 * 7/9/8 give 7. It then posts CMD_UPDATE_VIEW with that length.
	 */
	private synchronized void getShowData()
	{
		try
		{
			int s1=bluetoothData1.size();
			int s2=bluetoothData2.size();
			int s3=bluetoothData3.size();
			showDataCalls++;
			// Every 10th call (about once per second at 100 ms) resets the packet counter that
			// processPushData raises.
			if (showDataCalls==10)
			{
				showDataCalls=0;
				receivedSamples=0;
			}
			if (s1>0&&s2>0&&s3>0)
			{
				int min=s1;
								
				if (s2<min)
				{min=s2;}
				if (s3<min)
				{min=s3;}
				
				
				int len=20;
				if(min<len){len=min;}
				newdata = new float[len];
				for (int i = 0; i < len; i++)
				{
					newdata[i] = bluetoothData1.get(0);
					bluetoothData1.remove(0);
				}
				newdata2 = new float[len];
				for (int i = 0; i < len; i++)
				{
					newdata2[i] = bluetoothData2.get(0);
					bluetoothData2.remove(0);
				}
				Log.i("GG","100ms min queue size:"+s1+"--"+s2+"--"+s3+" curs3:"+bluetoothData3.size());
				newdata3 = new float[len];
				for (int i = 0; i < len; i++)
				{
					newdata3[i] = bluetoothData3.get(0);
					bluetoothData3.remove(0);
				}
				
				Message msg = new Message();
				msg.what = CMD_UPDATE_VIEW;
				msg.obj = String.valueOf(len);
				uiHandle.sendMessage(msg);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Combines two signed bytes as high*100 + low; for example, 21 and 50 give 2150. Byte values
	 * above 127 arrive negative, so, for example, 0 and -56 give -56.
	 */
	public int getDecode(byte b1,byte b2){
		int h =b1;
		int l = b2;
		return h*100+l;
	}
	
	private void sendVisitStat_http()
	{
		// Used as the channel when the network type lookup throws.
		String networktype = "101";
		try
		{
			networktype=LocalShareInfo.getNetworkType(getActivity());
		}
		catch(Exception e1)
		{
			
		}
		try
		{
			// Nothing is sent unless onResume has run at least once.
			if (startInTime==-1)
			{
				return;
			}
			
			String sessionId=LocalShareInfo.getSessionId(getActivity());
			String mobile=LocalShareInfo.getMobile(getActivity());
			List<NameValuePair> paris = new ArrayList<NameValuePair>();
			long time=System.currentTimeMillis()/1000;
			// The JSON body reports the entry and exit times in seconds together with the network
			// type and mobile number. The request goes out in the background, and its result is
			// only logged.
			paris.add(new BasicNameValuePair("pid", String.valueOf(1002)));
			paris.add(new BasicNameValuePair("In", Long.toString(startInTime)));
			paris.add(new BasicNameValuePair("Out", Long.toString(time)));
			paris.add(new BasicNameValuePair("Channel", networktype));
			paris.add(new BasicNameValuePair("Who", mobile));
			paris.add(new BasicNameValuePair("Os", String.valueOf(1)));
			String postStr=SendJsonUtil.getJsonString(paris);
			
			RequestParams params = new RequestParams();
			try
			{
				params.setHeader("sessionId", sessionId);
				params.setContentType("application/json");
				params.setBodyEntity(new StringEntity(postStr));
			}
			catch (UnsupportedEncodingException e)
			{
				LogPrinter.print("sendVisitStat_http exception:", e);
			}
			HttpUtils http = new HttpUtils();
			http.send(HttpMethod.POST, "http://203.0.113.10/Services/UserAndValidCodeService/BrowseRecordForApp",
					params, new RequestCallBack<String>()
					{
						@Override
						public void onFailure(HttpException arg0, String errMsg)
						{
							LogPrinter.print("sendVisitStat_http send onFailure:" + errMsg);
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> rspInfo)
						{
							LogPrinter.print("sendVisitStat_http return>>" + rspInfo.result);
						}
					});
		}
		catch(Exception e1)
		{
			
		}
	}
	
	/**
	 * Posts an empty JSON body. On code 0, the first result's mac becomes the address and the
	 * status check follows. On code 1 with error 1, the user is logged out. Every other outcome
	 * ends in CMD_CHECK_BLUEMAC, which tells the user no device is bound.
	 */
	private void getScanBindMac_http()
	{
		String sessionId=LocalShareInfo.getSessionId(getActivity());
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		// 参数
		try
		{
			params.setBodyEntity(new StringEntity("{}"));
		}
		catch (UnsupportedEncodingException e)
		{
			LogPrinter.print("getScanBindMac_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "http://203.0.113.10/Services/BoxBindCodeInterfaceService/UserBoxQuery", params,
				new RequestCallBack<String>()
				{
					@Override
					public void onFailure(HttpException arg0, String errMsg)
					{
						LogPrinter.print("getScanBindMac_http send onFailure:" + errMsg);
						uiHandle.sendEmptyMessageDelayed(CMD_CHECK_BLUEMAC, 10);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> rspInfo)
					{
						LogPrinter.print("getScanBindMac_http return>>" + rspInfo.result);
						if (ValueCheck.isNotEmpty(rspInfo.result))
						{
							try
							{
								JSONTokener jsonParser = new JSONTokener(rspInfo.result);
								JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
								int code = jsonObj.getInt("code");
								if (code == 0)
								{// 解析返回的JSON数据
									JSONArray resultArray = jsonObj.getJSONArray("result");
									JSONObject retObj = resultArray.getJSONObject(0);
									bluetoothMAC = retObj.getString("mac").toUpperCase();
									uiHandle.sendEmptyMessageDelayed(CMD_GET_INFOTXT, 10);
								}
								else if (code==1)
								{
									int error=jsonObj.getInt("error");
									LogPrinter.print("authFollowReq_http return error data.error=" + error);
									if(error==1)
									{
										UserSettingActivity.loginOut(getActivity());
										return;
									}
									LogPrinter.print("getScanBindMac_http return error data.");
									uiHandle.sendEmptyMessageDelayed(CMD_CHECK_BLUEMAC, 10);
								}
								else
								{
									LogPrinter.print("getScanBindMac_http return error data.");
									uiHandle.sendEmptyMessageDelayed(CMD_CHECK_BLUEMAC, 10);
								}
							}
							catch (Exception e)
							{
								LogPrinter.print("getScanBindMac_http send onSuccess, return json is error.", e);
								uiHandle.sendEmptyMessageDelayed(CMD_CHECK_BLUEMAC, 10);
							}
						}
						else
						{
							LogPrinter.print("getScanBindMac_http send onSuccess, but response data is empty.");
							uiHandle.sendEmptyMessageDelayed(CMD_CHECK_BLUEMAC, 10);
						}
					}
				});
	}
	
	/**
	 * A result of 1 means the device is ready, and the flow continues according to isRealTimeBlue;
	 * any other result goes to the uninitialised-device handling. Network failures, bad JSON and
	 * error codes other than a logout fall back to the locally stored value.
	 */
	private void getInfoTxt_http()
	{
		String sessionId=LocalShareInfo.getSessionId(getActivity());
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		// 参数
		try
		{
			String postStr="{\"mac\":\""+bluetoothMAC.toUpperCase()+"\"}";
			System.out.println(postStr);
			params.setBodyEntity(new StringEntity(postStr));
		}
		catch (UnsupportedEncodingException e)
		{
			LogPrinter.print("getInfoTxt_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "http://203.0.113.10/Services/BoxBindCodeInterfaceServiceV1/QueryBoxInfoValidStatus", params,
				new RequestCallBack<String>()
				{
					@Override
					public void onFailure(HttpException arg0, String errMsg)
					{
						uiHandle.sendEmptyMessageDelayed(CMD_INFOTXT_LOCAL, 10);
						LogPrinter.print("getInfoTxt_http send onFailure:" + errMsg);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> rspInfo)
					{
						LogPrinter.print("getInfoTxt_http return>>" + rspInfo.result);
						try
						{
							JSONTokener jsonParser = new JSONTokener(rspInfo.result);
							JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
							int code = jsonObj.getInt("code");
							if (code==0)
							{
								int infoText=jsonObj.getInt("result");
								if (infoText!=1)
								{
									uiHandle.sendEmptyMessageDelayed(CMD_INFOTXT_F, 10);
								}
								else
								{
									if (isRealTimeBlue)
									{
										uiHandle.sendEmptyMessageDelayed(CMD_START_RECV, 10);
									}
									else
									{
										uiHandle.sendEmptyMessageDelayed(CMD_INIT_BLUE, 10);
									}
								}
							}
							else
							{
								if (code==1)
								{
									int error=jsonObj.getInt("error");
									LogPrinter.print("authFollowReq_http return error data.error=" + error);
									if(error==1)
									{
										UserSettingActivity.loginOut(getActivity());
									}
									else
									{
										uiHandle.sendEmptyMessageDelayed(CMD_INFOTXT_LOCAL, 10);
									}
									
								}
								else
								{
									uiHandle.sendEmptyMessageDelayed(CMD_INFOTXT_LOCAL, 10);
								}
								LogPrinter.print("getInfoTxt_http return error:" + rspInfo.result);
							}
						}
						catch (Exception e)
						{
							uiHandle.sendEmptyMessageDelayed(CMD_INFOTXT_LOCAL, 10);
							LogPrinter.print("getInfoTxt_http send onSuccess, return json is error.", e);
						}
					}
				});
	}
	
	/**
	 * Same request and branches as the scan lookup; only the isRealTimeBlue value set by the
	 * caller differs, and that changes where the status check leads.
	 */
	private void getRealBindMac_http()
	{
		String sessionId=LocalShareInfo.getSessionId(getActivity());
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		// 参数
		try
		{
			params.setBodyEntity(new StringEntity("{}"));
		}
		catch (UnsupportedEncodingException e)
		{
			LogPrinter.print("getRealBindMac_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "http://203.0.113.10/Services/BoxBindCodeInterfaceService/UserBoxQuery", params,
				new RequestCallBack<String>()
				{
					@Override
					public void onFailure(HttpException arg0, String errMsg)
					{
						LogPrinter.print("getRealBindMac_http send onFailure:" + errMsg);
						uiHandle.sendEmptyMessageDelayed(CMD_CHECK_BLUEMAC, 10);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> rspInfo)
					{
						LogPrinter.print("getRealBindMac_http return>>" + rspInfo.result);
						if (ValueCheck.isNotEmpty(rspInfo.result))
						{
							try
							{
								JSONTokener jsonParser = new JSONTokener(rspInfo.result);
								JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
								int code = jsonObj.getInt("code");
								if (code == 0)
								{// 解析返回的JSON数据
									JSONArray resultArray = jsonObj.getJSONArray("result");
									JSONObject retObj = resultArray.getJSONObject(0);
									bluetoothMAC = retObj.getString("mac").toUpperCase();
									uiHandle.sendEmptyMessageDelayed(CMD_GET_INFOTXT, 10);
								}
								else if (code==1)
								{
									int error=jsonObj.getInt("error");
									LogPrinter.print("authFollowReq_http return error data.error=" + error);
									if(error==1)
									{
										UserSettingActivity.loginOut(getActivity());
										return;
									}
									LogPrinter.print("getRealBindMac_http return error data.");
									uiHandle.sendEmptyMessageDelayed(CMD_CHECK_BLUEMAC, 10);
								}
								else
								{
									LogPrinter.print("getRealBindMac_http return error data.");
									uiHandle.sendEmptyMessageDelayed(CMD_CHECK_BLUEMAC, 10);
								}
							}
							catch (Exception e)
							{
								LogPrinter.print("getRealBindMac_http send onSuccess, return json is error.", e);
								uiHandle.sendEmptyMessageDelayed(CMD_CHECK_BLUEMAC, 10);
							}
						}
						else
						{
							LogPrinter.print("getRealBindMac_http send onSuccess, but response data is empty.");
							uiHandle.sendEmptyMessageDelayed(CMD_CHECK_BLUEMAC, 10);
						}
					}
				});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);	
		Log.e("MonitorFragment","set user visible :"+isVisibleToUser);
		// Hiding cancels the timers and reports the visit, but it neither stops the stream nor
		// records a resume; becoming visible again does nothing here.
		if (!isVisibleToUser)//hide fragment
		{
			try
			{
				if (timer!=null)
				{
					timer.cancel();
					timer=null;
				}
				if (connBlueTimer!=null)
				{
					connBlueTimer.cancel();
					connBlueTimer=null;
				}
				if (showTextTimer!=null)
				{
					showTextTimer.cancel();
					showTextTimer=null;
				}
			}
			catch(Exception e)
			{
				
			}
			try
			{
				sendVisitStat_http();
			}
			catch(Exception e)
			{}
		}
	}
	
	private DialogTrip tripDialog;
	/**
	 * Replaces any dialog already showing, so only one message is shown at a time; does nothing
	 * once the fragment is detached.
	 */
	private void showTripDialog(String msg)
	{
		if (getActivity()==null)
		{
			return;
		}
		if (tripDialog!=null&&tripDialog.isShowing())
		{
			tripDialog.cancel();
		}
		tripDialog=new DialogTrip(getActivity(), msg);
		tripDialog.setCanceledOnTouchOutside(true);
		tripDialog.show();
	}
	// InfoTxt
	private void doLocalInfoTxt_check()
	{
		// Offline fallback: a stored value of 1 goes straight to connecting (even for a real-time
		// request), and anything else goes to the uninitialised-device handling.
		int v = LocalShareInfo.getInfoTxtValue(getActivity());
		if (v != 1)
		{
			uiHandle.sendEmptyMessageDelayed(CMD_INFOTXT_F, 10);
		}
		else
		{
			uiHandle.sendEmptyMessageDelayed(CMD_INIT_BLUE, 10);
		}
	}
	
	/**
	 * A stored count of 0 or less means the notice was already shown, so the flow continues.
	 * Otherwise the count is reset to 0 and a non-cancellable notice is shown; its button asks the
	 * listener to open screen 100, and the Bluetooth flow stops there.
	 */
	private void doDeviceUnCheckProc()
	{
		int v=LocalShareInfo.getMonitorInfoTxtShow(getActivity());
		if (v<=0)
		{
			if (isRealTimeBlue)
			{
				uiHandle.sendEmptyMessageDelayed(this.CMD_START_RECV, 10);
			}
			else
			{
				uiHandle.sendEmptyMessageDelayed(this.CMD_INIT_BLUE, 10);
			}
		}
		else
		{
			LocalShareInfo.saveMonitorInfoTxtShow(getActivity(), 0);
			String msg="您的盒子尚未初始完成，请进入 我的设置-> 我的设备 页面完成盒子的初始化";
			final DialogButton devDialog=new DialogButton(getActivity(), "好的", msg);
			devDialog.setCanceledOnTouchOutside(false);
			devDialog.setCancelable(false);
			devDialog.show();
			devDialog.addClickListener(new ButtonClickListener()
			{
				
				@Override
				public void doClick()
				{
					devDialog.cancel();
					if (onStartFragmentListener!=null)
					{
						onStartFragmentListener.onStartFragment(100, null, null);
					}
				}
			});
			
		}
	}


}
