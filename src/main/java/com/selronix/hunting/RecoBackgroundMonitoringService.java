/*
 * Runs as a started background service that watches beacon regions through the beacon SDK, reports
 * each entry and exit to a server, and shows the server's message to the user. onCreate loads
 * settings from the "pref" SharedPreferences and schedules a Timer. onStartCommand gets the beacon
 * manager, builds the region list from beacon_all_list and binds. Once the SDK connects,
 * monitoring starts, and the enter and exit callbacks reduce each event to a uuid, major and minor
 * for beacon_info_load. beacon_info_load throttles repeats per key with timestamps kept in
 * preferences, posts the event, and may open PushActivity and a notification. The Timer thread
 * reloads settings from the server and rebuilds mRegions through the main-thread handler, so
 * beacon_all_list, the mode fields and mRegions are shared between the two threads.
 */
package com.selronix.hunting;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.perples.recosdk.RECOBeacon;
import com.perples.recosdk.RECOBeaconManager;
import com.perples.recosdk.RECOBeaconRegion;
import com.perples.recosdk.RECOBeaconRegionState;
import com.perples.recosdk.RECOErrorCode;
import com.perples.recosdk.RECOMonitoringListener;
import com.perples.recosdk.RECOServiceConnectListener;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the monitoring listener and the connect listener; bindRECOService registers this
 * object as each of them.
 */
public class RecoBackgroundMonitoringService extends Service implements RECOMonitoringListener, RECOServiceConnectListener{

    /**
     * Comma-separated UUIDs that may be handled. didEnterRegion compares each entry, with its
     * hyphens removed, against a beacon's UUID. If it is empty, onCreate asks the service to stop.
     */
    public String RECO_UUID_LIST ;       //리코 비콘 수신 UUID
    /**
     * The three durations are kept in milliseconds. onCreate and json_reset overwrite them from
     * values stored in seconds, so a stored 3 becomes 3000 ms.
     */
    private long mScanDuration = 1 * 1000L ; //비콘 단말기 스캔 시간 (기본 1초)
    private long mSleepDuration = 10 * 1000L ; //모니터링중 대기 시간 (기본  10초)
    private long mRegionExpirationTime = 60 * 1000L; // region 만료 시간

    private RECOBeaconManager mRecoManager;
    private ArrayList<RECOBeaconRegion> mRegions;
    /**
     * Notification id for the test branch. The decrement formula cycles it through 9000..9999:
     * 9999 becomes 9998, and 9000 becomes (8999 % 1000) + 9000 = 9999.
     */
    private int mNotificationID = 9999 ;


    /**
     * Epoch time in whole seconds, taken at the start of each beacon_info_load so it matches the
     * stored "_s" timestamps.
     */
    private Long now_time ;
    public String deviceuid;
    public String package_name;
    /**
     * Colon-delimited list of entries, each "uuid,major" or "uuid,major,minor". didEnterRegion
     * appends ":uuid,major:" blocks to it, and json_reset replaces it with the server's list.
     */
    public String beacon_all_list = "";
    /**
     * Reload period in seconds. It is read only when onCreate schedules the timer.
     */
    private int beacon_reset_s  = 86400;  // 환경설정값  reload 주기
    /**
     * Throttle window in seconds. beacon_info_load applies it separately to each uuid/major/minor
     * and in/out key.
     */
    private int beacon_interval_s = 600 ; // 사용자에게 알림 보내기 위해 정한 주기 (이시간 내에 다시, 알림을 보내지 않도록 함)
    /**
     * Also picks the key shape. In summed mode the minor is always written as 0, so every minor
     * under one major shares a throttle key and a server report.
     */
    private int beacon_sum_yn = 1 ; // 1:  비콘 uuid major 합산 1:이면 ,  0: major minor 모두 따로 따로 처리
    private int test_yn = 0 ;
    /**
     * When this is 1, toasts show registration counts, entry and exit ids and throttle notices,
     * and notification text is prefixed with major,minor.
     */
    private int admin_device_yn = 0 ;



    /**
     * The service is created on the main thread, so this handler posts there. The Timer thread
     * routes every change to mRegions and every toast through it.
     */
    private final Handler handler = new Handler();
    private Timer timer; // 환경설정 reload 타이머 (onDestroy 에서 취소)
    HashMap<String , String> data_map = new HashMap<String, String>();


    @Override
    public void onCreate()
    {

        Log.i("Monitoring", "onCreate()");

        // 환경 설정값
        SharedPreferences setting = getSharedPreferences("pref", MODE_PRIVATE);
        RECO_UUID_LIST  = setting.getString("beacon_uuid", ""); //  등록된 얘만  수신 처리
        beacon_reset_s  = setting.getInt("beacon_reset_s", 86400 ) ; // 환경설정값 reload 주기
        beacon_interval_s = setting.getInt("beacon_interval_s", 600 ) ; // 사용자에게 알림 보내기 위한 주기 (이시간 내에 다시, 알림을 보내지 않도록 함)
        beacon_sum_yn = setting.getInt("beacon_sum_yn", 1) ; // 1: uuid major 합산 1:이면 , 0 이면 major minor 모두 따로 따로 처리
        // Preferences hold seconds, and multiplying by 1000L gives long milliseconds. The defaults
        // here (1, 3, 120) replace the field initialisers.
        mScanDuration      = setting.getInt("mScanDuration", 1) * 1000L ; //비콘 단말기 스캔 시간 (기본 1초)
        mSleepDuration     = setting.getInt("mSleepDuration", 3) * 1000L ; //대기 시간 (기본 3초)
        mRegionExpirationTime = setting.getInt("mRegionExpirationTime", 120) * 1000L  ;
        beacon_all_list       = setting.getString( "beacon_all_list", "") ;
        admin_device_yn = setting.getInt("admin_device_yn", 0) ; //관리자용 디바이스 여부
        // 디바이스 등록관련
        deviceuid  = setting.getString("deviceuid","") ;
        package_name = setting.getString("package_name","") ;
        // No stored registration exists, so the values from Common are used for both the device id
        // and the package name.
        if (deviceuid.equals(""))
        { // 저장된 등록 정보가 없으면 기본 디바이스 값 사용
            deviceuid = Common.DEVICE_UUID ;
            package_name = Common.ID_DeviceRegistered;
        }

        if (deviceuid.equals(""))
        {
            // stopSelf only requests the stop. onCreate still continues and schedules the timer,
            // which onDestroy then cancels.
            this.stopSelf();
        }

        Log.e("ssk1", "비콘 환경 설정  : RECO_UUID_LIST=" + RECO_UUID_LIST
                + "\nmSleepDuration="+mSleepDuration
                + "\n mRegionExpirationTime="+mRegionExpirationTime
                + "\n다음 환경설정 reload=" + beacon_reset_s
                + "\n중복 메세지 막기 시간 (초)=" + beacon_interval_s
        );

        //  비콘 모니터값이 없으면 종료함.
        if (RECO_UUID_LIST.equals("") )
        {
            this.stopSelf(); //서비스 종료
        }

        //일정 시간 마다, 설정 값을 다시 불러 오는 함수 실행
        TimerTask reload_task = new TimerTask(){ //새로운 Task 생성.
            @Override
            public void run() { //Task 에의해 일정 시간 마다 실행될 메소드..이다.
               Log.e("ssk", "재시작" );
                json_reset();
            }
        };
        // beacon_reset_s 후 , 그리고, beacon_reset_s 마다 반복
        timer = new Timer();
        // The first run comes only after one full period, not right away. The product is int
        // arithmetic: 86400 gives 86,400,000 ms, and values above 2,147,483 seconds overflow.
        // Timer.schedule throws IllegalArgumentException when the period is not positive.
        timer.schedule(reload_task, beacon_reset_s * 1000,  beacon_reset_s * 1000);



        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i("Monitoring", "onStartCommand() START_STICKY=1");

        // 리코 비콘 매니저 생성
        mRecoManager = RECOBeaconManager.getInstance(getApplicationContext(), true, true);
        this.bindRECOService();
        // START_STICKY asks the system to recreate the service after it is killed. Each new start
        // command runs bindRECOService again, and that builds a fresh region list.
        return START_STICKY;

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind to this service; it can only be started.
        return null;
    }

    @Override
    public void onDestroy()
    {
        Log.i("Monitoring", "onDestroy()");
        // The timer is cancelled first so that no reload posts a rebuild while tearDown stops the
        // regions and unbinds.
        timer.cancel();
        this.tearDown();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i("Monitoring", "onTaskRemoved()");
        super.onTaskRemoved(rootIntent);
    }
    /**
     * 서비스 이벤트 함수
     */
    private void bindRECOService()
    {
        Log.i("Monitoring", "bindRECOService()");

        // 리코 리스너 생성
        mRegions = new ArrayList<>();
        // generateBeaconRegion only posts a Runnable, so mRegions is still empty when bind is
        // called. The regions are added later on the main thread.
        this.generateBeaconRegion();

        mRecoManager.setMonitoringListener(this);
        // Binding leads to onServiceConnect, which starts monitoring, or to onServiceFail. The
        // listener is set before binding so no callback is missed.
        mRecoManager.bind(this);
    }

    /**
     * 비콘 모니터링 대상 등록 : beacon_all_list (":" 구분, 항목은 uuid,major 또는 uuid,major,minor)
     */
    private void generateBeaconRegion()
    {
               handler.post(new Runnable() {
            @Override
            public void run() {
                // 대상 비콘 major 만 (합산 모드일때) 또는 major, minor 
                Log.i("Monitoring", "비콘 등록 : generateBeaconRegion()");
                // The stored list has leading and doubled colons. For example,
                // ":a,1::b,2:".split(":") gives ["", "a,1", "", "b,2"], because split drops only
                // the trailing empty strings.
                String arr_beacon_all_list[] = beacon_all_list.split(":");


                // This counts every split piece, including empty ones. In the example above the
                // count is 4, while only 2 regions are added.
                int beacon_count= arr_beacon_all_list.length;
                for(int i = 0; i < arr_beacon_all_list.length; i++)
                {
                    // Empty pieces are skipped. A piece with a comma count other than 1 or 2 adds
                    // no region. A non-numeric major or minor makes Integer.valueOf throw
                    // NumberFormatException.
                    if  (!arr_beacon_all_list[i].equals("") )
                    {
                        String arr_beacon_info[] = arr_beacon_all_list[i].split(",");
                        //uuid, major 만 있는경우
                        if (arr_beacon_info.length == 2){
                            Log.i("Monitoring", "비콘 등록 : " + arr_beacon_info[0] + ", " + arr_beacon_info[1]);

                            // Region identifiers come from the index, so "a,1" at index 1 becomes
                            // "default2_1". Entries that repeat the same uuid and major still get
                            // separate identifiers.
                            RECOBeaconRegion region  =
                                    new RECOBeaconRegion(arr_beacon_info[0], Integer.valueOf(arr_beacon_info[1]), "default2_"+i );
                            region.setRegionExpirationTimeMillis(mRegionExpirationTime);
                            mRegions.add(region);
                        }
                        else if (arr_beacon_info.length == 3){
                            Log.i("Monitoring", "비콘 등록 : " + arr_beacon_info[0] + ", " + arr_beacon_info[1] + ", " +arr_beacon_info[2]);

                            RECOBeaconRegion region  =
                                    new RECOBeaconRegion(arr_beacon_info[0], Integer.valueOf(arr_beacon_info[1]), Integer.valueOf(arr_beacon_info[2]),
                                            "default3_"+i );
                            region.setRegionExpirationTimeMillis(mRegionExpirationTime);
                            mRegions.add(region);
                        }
                    }
                }


                if (admin_device_yn==1) {Toast.makeText(getApplicationContext(), "비콘단말기 등록 수  " + beacon_count,Toast.LENGTH_LONG).show();}


            }});

    }


    /**
     * 비콘 모니터링 요청 함수
     */
    private void startMonitoring()
    {
        Log.i("Monitoring", "startMonitoring()");
        //리스너 생성되면, 모니터링 시작
        mRecoManager.setScanPeriod(mScanDuration);
        mRecoManager.setSleepPeriod(mSleepDuration); //대기 시간 (기본 3초)

        // Each region has its own try block, so one failing start is logged and the remaining
        // regions still start.
        for (RECOBeaconRegion region : mRegions) {
            try
            {
                Log.e("ssk1", "startMonitoring() 제목: " + region.getUniqueIdentifier()
                        + " // major : " + region.getMajor()
                        + " // minor : " + region.getMinor()
                                + " // uuid : " + region.getProximityUuid()
                );

                mRecoManager.startMonitoringForRegion(region);
            }
            catch (RemoteException e) {
                Log.e("Monitoring", "RemoteException has occured while executing RECOManager.startMonitoringForRegion()");
                e.printStackTrace();
            }
            catch (NullPointerException e1) {
                Log.e("Monitoring", "NullPointerException has occured while executing RECOManager.startMonitoringForRegion()");
                e1.printStackTrace();
            }
        }
    }

    /**
     * 비콘 모니터링 종료 함수
     */
    private void stopMonitoring()
    {
        Log.i("Monitoring", "stopMonitoring()");

        for (RECOBeaconRegion region : mRegions) {
            try
            {
                // As in startMonitoring, a failure for one region is logged and the loop moves on
                // to the next region.
                mRecoManager.stopMonitoringForRegion(region);
            }
            catch (RemoteException e) {
                Log.e("Monitoring", "RemoteException has occured while executing RECOManager.stopMonitoringForRegion()");
                e.printStackTrace();
            }
            catch (NullPointerException e1) {
                Log.e("Monitoring", "NullPointerException has occured while executing RECOManager.stopMonitoringForRegion()");
                e1.printStackTrace();
            }
        }
    }

    /**
     * 서비스 종료 함수
     */
    private void tearDown()
    {
        Log.i("Monitoring", "tearDown()");
        this.stopMonitoring();
        try {
            // Unbinding comes after all regions are stopped. stopMonitoring needs the manager to
            // be bound.
            mRecoManager.unbind();
        }
        catch (RemoteException e) {
            Log.e("Monitoring", "RemoteException has occured while executing unbind()");
            e.printStackTrace();
        }
    }

    /**
     * 서비스 성공 이벤트 함수
     */
    @Override
    public void onServiceConnect()
    {
        Log.i("Monitoring", "onServiceConnect()");
        // Monitoring can only start once the SDK reports that it is connected, which is why
        // startMonitoring is called from here and not from bindRECOService.
        this.startMonitoring();
    }

    /**
     * 입,퇴장 상태 이벤트 함수
     * @param beaconRegionState : 현재 region에 대한 상태값
     * @param beaconRegion : 입,퇴장 한 비콘 정보 제공
     */
    @Override
    public void didDetermineStateForRegion(RECOBeaconRegionState beaconRegionState, RECOBeaconRegion beaconRegion)
    {
        // State changes are only logged. All reporting happens in didEnterRegion and
        // didExitRegion.
        Log.i("Monitoring", "didDetermineStateForRegion() " +
                "region에 들어가거나 나올 경우 감지, \n" +
                "state="+beaconRegionState +
                "\nregion.getProximityUuid()="+beaconRegion.getProximityUuid() +
                "\nregion.getMajor()="+beaconRegion.getMajor() +
                "\nregion.getMinor()="+beaconRegion.getMinor() +
                "\nregion.describeContents()="+beaconRegion.describeContents() +
                "\nregion.getUniqueIdentifier()="+beaconRegion.getUniqueIdentifier() +
                "\nregion.getRegionExpirationTimeMillis()="+beaconRegion.getRegionExpirationTimeMillis()
        );
    }

    /**
     * 입장 이벤트 함수
     * @param region : 입장한 비콘의 id값을 가지고 있음.(UUID, Major, Minor)
     */
    @Override
    public void didEnterRegion(RECOBeaconRegion region,  Collection<RECOBeacon> recoBeacons)
    {
        Log.e("ssk1", "+++++++++++++++++++++++++++++++++++++++++++++++++++++" +
                "\n입장  uuid"+region.getProximityUuid() +
                " , major "+region.getMajor() +
                " , minor "+region.getMinor() +
                " 반응비콘갯수 " + recoBeacons.size());


        // decode 환경설정값
        SharedPreferences setting = getSharedPreferences("pref", MODE_PRIVATE);
        // Splits the allowed UUIDs. For example, "ab-cd,ef" gives ["ab-cd", "ef"], and the hyphens
        // are removed at comparison time.
        String[] arr_beacon_uuid = RECO_UUID_LIST.split(","); //모니터링 대상 UUID


        String    this_uuid     = "";
        int       this_major    = 0;
        int       this_minor    = 0;
        int       temp_beacon_check_yn = 0 ;
        // Starts high so the first beacon that passes is taken. A smaller accuracy value counts as
        // closer.
        Double    accuracy_val = 999.99999; // 가장 가까운 비콘



        // 들어온 비콘 처리
        if (region.getMajor() == null){  // major 없는 region (UUID 전체) 일때
                                                               // 반응하는 비콘 중 거리가 가장 가까운 것 (accuracy)을 택함
            for (RECOBeacon  item : recoBeacons) {  //들어온 비콘 정보

                // Reset for each beacon, so a match on an earlier beacon does not carry over to
                // the next one.
                temp_beacon_check_yn = 0 ;
                // 모니터링 대상에 있는것인지 확인
                for(int i = 0; i < arr_beacon_uuid.length; i++){
                    if  ( item.getProximityUuid().equals(arr_beacon_uuid[i].replace("-","")) ){
                        // Setting i to 999 ends the loop after the first match. This relies on the
                        // list having fewer than 999 entries.
                        temp_beacon_check_yn = 1 ; i = 999;
                    }
                }

                if (temp_beacon_check_yn ==1) {
                //  비콘 정보 로딩
                String temp_uuid = item.getProximityUuid();
                int temp_major = item.getMajor();
                int temp_minor = item.getMinor();
                double temp_accuracy = item.getAccuracy();
                int temp_rssi = item.getRssi();
                Log.e("ssk1", "입장시 주위 비콘 정보 " +
                        "\nuuid " + temp_uuid +
                        "\nmajor " + temp_major +
                        "\nminor " + temp_minor +
                        "\ngetAccuracy " + temp_accuracy +
                        "\ngetRssi " + temp_rssi +
                        "\n거리 " + item.getProximity().values() +
                         "\nbeacon_all_list = "+beacon_all_list
                );


                String   search_key = "";
                // 합산인지 아닌지 체크  배열생성  uuid, major,  major,  //대상 목록에 있는 것만 처리
                if (beacon_sum_yn == 1){                        // 합산일때  UUID, MAJOR ( 환경설정값 )
                    // The surrounding colons make contains() match a whole entry. ":u,5:" does not
                    // match inside ":u,51:". In summed mode, an entry stored as "u,5,3" is not
                    // matched either.
                    search_key = ":" + item.getProximityUuid()+ "," + item.getMajor() + ":"  ;
                }else{                                          // 개별일때   UUID, MAJOR, MINOR ( 환경설정값 )
                    search_key = ":" + item.getProximityUuid()+ "," + item.getMajor()+ "," + item.getMinor() + ":"  ;
                }
                // A beacon that is not yet listed is appended, saved, turned into a region and
                // monitored. This happens at most once per key, because the key then becomes part
                // of beacon_all_list.
                if ( !beacon_all_list.contains(search_key) ){

                    // 새 비콘을 목록에 추가하여 저장
                    beacon_all_list = beacon_all_list + search_key;
                    Log.e("ssk","SAVE beacon_all_list="+beacon_all_list);
                    // 환경설저값에 저장하기
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putString("beacon_all_list",  beacon_all_list );
                    // commit() writes synchronously, so the list is saved before the new region
                    // starts.
                    editor.commit();

                    RECOBeaconRegion add_region = null ;
                    if (beacon_sum_yn == 1){      // 합산모드 일때  ( 환경 설정값 )   1:합산  0: 개별
                        Log.e("ssk1", "비콘 단말기 등록 uuid=" + item.getProximityUuid()+", major="+item.getMajor() );
                        // The identifier includes the minor of the beacon that triggered it, even
                        // though a summed region is keyed only by uuid and major.
                        add_region = new RECOBeaconRegion( item.getProximityUuid(), item.getMajor(), "add2_" + item.getProximityUuid() + "_" + item.getMajor() + "_" + item.getMinor());
                        add_region.setRegionExpirationTimeMillis(mRegionExpirationTime);
                        mRegions.add( add_region);
                    }else{
                        Log.e("ssk1", "비콘 단말기 등록 uuid=" + item.getProximityUuid()+", major="+item.getMajor() + ", minor=" + item.getMinor());
                        add_region = new RECOBeaconRegion(
                                item.getProximityUuid(), item.getMajor(),item.getMinor(), "add3_" + item.getProximityUuid() + "_" + item.getMajor() + "_" + item.getMinor());
                        add_region.setRegionExpirationTimeMillis(mRegionExpirationTime);
                        mRegions.add( add_region);
                    }

                    //새 region 모니터링 시작
                    try
                    {
                        // The new region starts at once without calling setScanPeriod again. It
                        // uses the periods set in startMonitoring.
                        mRecoManager.startMonitoringForRegion(add_region);
                    }
                    catch (RemoteException e) {
                        Log.e("Monitoring", "RemoteException has occured while executing RECOManager.startMonitoringForRegion()");
                        e.printStackTrace();
                    }
                    catch (NullPointerException e1) {
                        Log.e("Monitoring", "NullPointerException has occured while executing RECOManager.startMonitoringForRegion()");
                        e1.printStackTrace();
                    }
                }

                    // 가장 가까운 애들로 트래킹
                    if (accuracy_val > temp_accuracy ){
                        accuracy_val = temp_accuracy;
                        this_uuid    = temp_uuid;
                        this_major   = temp_major;
                        this_minor   = temp_minor;

                    }

                }
            }
        }else{  // major 있는 region 일때
            // A region with a major reports its own ids. The beacons in range are ignored.
            this_uuid = region.getProximityUuid();
            this_major = region.getMajor();
            // A region without a minor leaves this_minor at 0.
            if (region.getMinor() !=null){ this_minor = region.getMinor(); }
            if (admin_device_yn == 1) {Toast.makeText(getApplicationContext(), "입장 : "+this_uuid+", "+this_major+ ", "+this_minor,Toast.LENGTH_LONG).show();}

        }

        // No report is sent when no allowed beacon was found. A beacon whose major is 0 is also
        // never reported.
        if (this_major != 0 ){
            // 1:합산  0: 개별
            if (beacon_sum_yn==1) {
                // In summed mode the minor is forced to 0 so that the key and the server call
                // match the uuid/major entry.
                beacon_info_load( "in" ,this_uuid ,this_major,0 );   //합산 수신
            }else{
                beacon_info_load( "in" ,this_uuid ,this_major,this_minor );   //개별 수신
            }
        }

    }

    /**
     * 퇴장 이벤트 함수
     * @param region : 퇴장한 비콘의 id값을 가지고 있음.(UUID, Major, Minor)
     */
    @Override
    public void didExitRegion(RECOBeaconRegion region)
    {

        Log.e("ssk2", " -----------------------------------------------  " +
                "\n 퇴장   " +
                "UUID : "+region.getProximityUuid() +
                " major : "  +region.getMajor()+
                " minor : "  +region.getMinor()
        );

        // 퇴장 처리
        if (region.getMajor()==null){// major 없는 region (UUID 전체)
            // 허용된 목록만  처리
            for(RECOBeaconRegion item : mRegions) {
                // TextUtils.equals treats two nulls as equal and does not throw on null.
                if (TextUtils.equals(region.getProximityUuid(), item.getProximityUuid())){ //필터링
                    if (admin_device_yn == 1) {Toast.makeText(getApplicationContext(), "퇴장A : "+item.getProximityUuid()+", "+item.getMajor()+ ", "+item.getMinor(),Toast.LENGTH_LONG).show();}

                    // 서버에 정보 로딩
                    if (beacon_sum_yn == 1){  //합산인경우  uuid, major
                        // Summed mode reports only regions that have a major, with minor 0.
                        // Individual mode, below, reports only regions that also have a minor.
                        if  (item.getMajor() != null) {
                            //서버 전송
                            Log.e("ssk", "UUID 모두 퇴장 " + item.getProximityUuid() + " , " + item.getMajor() + " ");
                            beacon_info_load("out", item.getProximityUuid(), item.getMajor(), 0);   //합산 발신
                        }
                    }else{                    //개별인경우 uuid, major, minor
                        if ( item.getMinor() != null) {
                            //서버 전송
                            Log.e("ssk", "UUID 모두 퇴장 " + item.getProximityUuid() + " , " + item.getMajor() + " " + item.getMinor() + " ");
                            beacon_info_load("out", item.getProximityUuid(), item.getMajor(), item.getMinor());   //개별 발신
                        }
                    }

                }
            }


        }else{                      // major 있는 region
            ////퇴장
            Log.e("ssk2", " 개별 퇴장 처리  ");
            //퇴장 환경설정값 : 1 합산 , 퇴장값 합산 ,  퇴장값 개별
            if (beacon_sum_yn==1 || region.getMinor() == null ) { // 합산수신
                //퇴장 처리
                beacon_info_load("out", region.getProximityUuid(), region.getMajor(), 0);   //합산 발신
            } else {
                //퇴장 처리
                beacon_info_load("out", region.getProximityUuid(), region.getMajor(), region.getMinor());   //개별 발신
            }

        }
    }

    /**
     * 모니터링 시작 이벤트 함수
     * @param region : 모니터링 시작한 비콘의 정보를 가지고 있음. (UUID, Major, Minor)
     */
    @Override
    public void didStartMonitoringForRegion(RECOBeaconRegion region)
    {
        Log.i("Monitoring", "didStartMonitoringForRegion() " +
                "- \nregion.getProximityUuid()="+region.getProximityUuid() +
                "\nregion.getMajor()="+region.getMajor() +
                "\nregion.getMinor()="+region.getMinor() +
                "\nregion.describeContents()="+region.describeContents() +
                "\nregion.getUniqueIdentifier()="+region.getUniqueIdentifier() +
                "\nregion.getRegionExpirationTimeMillis()="+region.getRegionExpirationTimeMillis()
        );
    }

    @Override
    public void onServiceFail(RECOErrorCode recoErrorCode) {
        Log.i("ssk", "error onServiceFail() " +
                        "errorCode=" + recoErrorCode
        );
    }

    @Override
    public void monitoringDidFailForRegion(RECOBeaconRegion recoBeaconRegion, RECOErrorCode recoErrorCode) {
        Log.i("ssk", "error didDetermineStateForRegion() getMajor=" + recoBeaconRegion.getMajor()
                        + " errorCode=" + recoErrorCode
        );
    }


    /**
     * 알림 표시 함수
     */
    private void popupNotification(String msg)
    {
        Log.i("ssk", "popupNotification() " +msg);
        // test_yn is set to 0 in its initialiser and nowhere else, so the else branch is the one
        // that runs. This branch puts the current HH:mm:ss in the title.
        if (test_yn == 1) {
            // 현재 시간을 표시
            SimpleDateFormat dateString = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
            String msg_new = dateString.format(new Date());

            NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(msg + " " + msg_new)
                    .setContentText(msg);
            builder.setStyle(new NotificationCompat.InboxStyle());
            // The current id is used before it is decremented, so consecutive test notifications
            // appear as separate entries.
            notificationmanager.notify(mNotificationID, builder.build());
            mNotificationID = ((mNotificationID - 1) % 1000) + 9000;



        }else{
            // 알림 설정값 decode
            SharedPreferences setting         = getSharedPreferences("pref", MODE_PRIVATE);
            // Only the exact string "1" turns on sound or vibration. A missing key reads as "" and
            // leaves each one off.
            String            push_sound      = setting.getString("notiSound", "");     // 소리
            String            push_vibrate    = setting.getString("notiVibrate", "");        // 진동
            String            push_push       = setting.getString("notiPush", "");        // 푸시알림
            String            push_lockscreen = setting.getString("notiLockscreen", "");        // 잠금화면

            // 현재 시간 설정
            long when = System.currentTimeMillis();

            // 알림창 객체 생성
            NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            //contentTitle, contentText 부분에 들어가는 타이틀 설정
            String contentSubject = getString(R.string.app_name);

            // 사용자가 알람을 선택하면 실행할 Activity 설정
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
            // stacking a new copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with no flags returns the same PendingIntent each time.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            // 알람 설정
            NotificationCompat.Builder builder  = new NotificationCompat.Builder( getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)     // 상태창 아이콘
                    .setTicker(contentSubject)          // 상태창에 표시되는 글
                    .setContentTitle(contentSubject)     // contentTitle 설정
                    .setContentText( msg   )          // contentText 설정
                    .setAutoCancel(true);                  // 선택시 자동으로 삭제되도록 설정

            // contentIntent 설정 //
            builder.setContentIntent(pendingIntent);


            // 소리 설정
            Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // 알림 설정
            if ("1".equals(push_sound)) {
                // The sound is the system default notification sound returned by RingtoneManager.
                builder.setSound(ringUri);
            }
            if ("1".equals(push_vibrate)){
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }

            // The id changes here, but the notify call below always uses id 2. Each notification
            // from this branch therefore replaces the previous one.
            mNotificationID = ((mNotificationID - 1) % 1000) + 9000;

            notificationmanager.notify(2, builder.build());
        }


    }

    /*
     * 환경값 다시 받는 함수
     */
    private void json_reset()
    {

        Log.i("ssk", "json_reset()");

        //접속
        RequestParams params = new RequestParams();
        // The server finds the settings by the device id and package name that onCreate resolved.
        params.put("deviceuid", deviceuid);
        params.put("package_name", package_name);


        // 비콘 정보 설정 값 불러오기
        AsyncHttpClient client = new SyncHttpClient(); // Timer 스레드에서 부르므로 동기 요청
        // A SyncHttpClient runs the request on the calling Timer thread, and the handler's
        // callbacks run on that same thread before post returns.
        client.post("https://m.beacon-host.example/APP/setup_load_json.htm", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte [] responseBody) {
                String jsonString = new String(responseBody);
                    try {
                    JSONObject jo = new JSONObject(jsonString);
                    String json_result_code   = jo.getString("result_code");
                    String json_result_msg    = jo.getString("result_msg");
                    // An "error" result changes nothing. The current settings stay until the next
                    // timer run.
                    if (json_result_code.equals("error") ){

                    }
                    else if (json_result_code.equals("OK") ){
                        // json items
                        RECO_UUID_LIST = jo.getString("beacon_uuid"); //  등록된 얘만  수신 처리
                        // This replaces the whole list, including entries that didEnterRegion
                        // appended locally. Regions are then rebuilt from the server's list only.
                        beacon_all_list = jo.getString("beacon_all_list"); // 새 region 은 서버 목록으로
                        // The new value is saved, but the running Timer keeps the period it was
                        // scheduled with. The new period applies only when onCreate runs again.
                        beacon_reset_s  = jo.getInt("beacon_reset_s") ; // 환경설정값 reload 주기
                        beacon_interval_s = jo.getInt("beacon_interval_s") ; // 사용자에게 알림 보내기 위한 주기 (이시간 내에 다시, 알림을 보내지 않도록 함)
                        beacon_sum_yn      = jo.getInt("beacon_sum_yn") ;     // 1:  비콘 uuid major 합산
                        // The server sends seconds, which become milliseconds here. The same
                        // seconds are saved under the "m..." preference keys that onCreate reads.
                        mScanDuration      = jo.getInt("beacon_ScanDuration") * 1000L ; //비콘 단말기 스캔 시간
                        mSleepDuration     = jo.getInt("beacon_SleepDuration") * 1000L ; //대기 시간
                        // If a key is missing, getString or getInt throws before commit. Fields
                        // assigned before that key keep their new values, while the preferences
                        // stay unchanged.
                        mRegionExpirationTime = jo.getInt("beacon_RegionExpirationTime") * 1000L  ;

                        // encode
                        SharedPreferences setting = getSharedPreferences("pref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = setting.edit();
                        editor.putString("beacon_uuid",  jo.getString("beacon_uuid") );            // 모니터링 대상 UUID
                        editor.putString("beacon_all_list", jo.getString("beacon_all_list") );     // 터미널에서 체크한 모든 전체 리스트  uuid,major  (<=> MONG/beacon_terminal_list)
                        editor.putInt("beacon_reset_s",     jo.getInt("beacon_reset_s") ) ;        // 설정값 reload 주기 (환경설정값 동기화)
                        editor.putInt("beacon_interval_s",  jo.getInt("beacon_interval_s") ) ;  // 사용자에게 알림 보내기 위해 정한 주기 (이시간 내에 다시, 알림을 보내지 않도록 함)
                        editor.putInt("beacon_sum_yn",      jo.getInt("beacon_sum_yn") ) ;     // 1:  비콘 uuid major 합산
                        editor.putInt("mScanDuration",      jo.getInt("beacon_ScanDuration") ) ;     //비콘 단말기 스캔 시간
                        editor.putInt("mSleepDuration",     jo.getInt("beacon_SleepDuration") ) ;       //대기 시간
                        editor.putInt("mRegionExpirationTime",     jo.getInt("beacon_RegionExpirationTime") ) ;       //region 만료 시간
                        editor.commit();

                            // reset - 재설정 : 예전 region 모니터링을 멈추고, 새 목록으로 다시 등록한 뒤 모니터링 (비콘 콜백과 같은 메인 스레드에서)
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopMonitoring();
                                    mRegions.clear();
                                }
                            });
                            generateBeaconRegion();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    startMonitoring();
                                }
                            });

                        Log.e("ssk1", "비콘 환경 재설정!!!   : RECO_UUID_LIST=" + RECO_UUID_LIST
                                + "\nmSleepDuration="+mSleepDuration
                                + "\n mRegionExpirationTime="+mRegionExpirationTime
                                + "\n다음 환경설정 reload=" + beacon_reset_s
                                + "\n중복 메세지 막기=" + beacon_interval_s
                        );


                    }
                    else {
                        // toast() is used because this code runs on the Timer thread and a Toast
                        // must be shown from the main thread.
                        toast("알수 없음 : " + json_result_code);
                    }
                } catch (JSONException e) {
                    // JSONException also covers a body that is not valid JSON.
                    toast("환경설정 수신 실패1 ");
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(RECO_UUID_LIST.equals("") ){
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte [] responseBody, Throwable error) {
            }

        });
    }

    // Timer 스레드에서도 토스트는 메인 스레드에서
    private void toast(final String msg)
    {
        // Posting to the main-thread handler lets toast() be called from any thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
     * 비콘 입,퇴장 정보를 서버에 보내고 알림을 표시하는 함수
     */
    private void beacon_info_load(String fn_mode,  String fn_uuid, int fn_major, int fn_minor)
    {
        // Seconds are used to match the stored timestamps and beacon_interval_s.
        now_time = System.currentTimeMillis() / 1000; // 초 단위: now_time)
            Log.i("ssk", "beacon_event_info("+fn_mode+","+fn_uuid+","+fn_major+","+fn_minor+")");


            //  서버 전송 여부 결정
            String key_name = "";            String key_name2 = "";
            // 앱에서 현재 처리상태 및 최근 처리시간 저장
            String DB_data_state;   // 최근 처리 값
            long DB_last_time;        // 최근 처리 시간 (초)

            // 1:합산  0: 개별
            if ( beacon_sum_yn == 1 ) {
                // Summed mode, uuid "u" and major 5 give the keys "u_5_0_state" and "u_5_0_in_s".
                // Entry and exit timestamps are stored separately, so an exit is not held back by
                // a recent entry.
                key_name = fn_uuid + "_" + fn_major + "_0" + "_state";
                key_name2 = fn_uuid + "_" + fn_major + "_0" + "_" + fn_mode + "_s";
            }else{
                key_name = fn_uuid + "_" + fn_major + "_" + fn_minor + "_state";
                key_name2 = fn_uuid + "_" + fn_major + "_" + fn_minor + "_" + fn_mode + "_s";
            }

            int send_YN = 0 ; // 전송을 해야 하나 (최근 처리시간이 interval 시간 이내인 경우 전송하지 않음)
            SharedPreferences setting = getSharedPreferences("pref", MODE_PRIVATE);

            // The defaults are "" and 0. An event with no stored time always passes the interval
            // check.
            DB_data_state = setting.getString(key_name, "");
            DB_last_time  = setting.getLong(key_name2  , 0);

            if (DB_data_state == null) { DB_data_state = "" ; }
            //  저장 후 서버에 전송
            SharedPreferences.Editor editor = setting.edit();
            // The new state is saved before the throttle check, so it is recorded even when
            // nothing is sent.
            editor.putString(key_name,  fn_mode );              // 앱에서 현재 처리상태 저장
            editor.commit();

            Log.i("ssk", "beacon_info_load() key_name1 : "  + key_name);      // ex) d0b77bba506bfd47bf8c344297ea4a34_0_0_state
            Log.i("ssk", "beacon_info_load() key_name2 : "  + key_name2);     // ex) d0b77bba506bfd47bf8c344297ea4a34_0_0_in_s

            Log.i("ssk", "beacon_info_load() fn_mode : "  + fn_mode+", DB_data_state:"+DB_data_state);
            Log.i("ssk", "beacon_info_load() now_time:"  + now_time+", DB_last_time:"+DB_last_time );
            Log.i("ssk", "beacon_info_load() "  + ( now_time - DB_last_time ) + "초전 발송 " );

            // - 최근 처리시간이 interval 시간 이내인 경우 전송하지 않음
            if ( DB_last_time > (now_time - beacon_interval_s  ) ){ // 마지막 시간값 +  비콘 요청주기 > 현재시간 일때
                if (admin_device_yn == 1) {
                    Log.e("ssk"," "+beacon_interval_s+"초 이내에 알림 제한 / 이미 "+  ( now_time - DB_last_time ) + "초 전에 알림 전송 했습니다.");
                    Toast.makeText(getApplicationContext(), " "+ beacon_interval_s+"초 이내에 알림 제한 / 이미 "+  ( now_time - DB_last_time ) + "초 전에 알림 전송 했습니다.",Toast.LENGTH_SHORT).show();
                }
            }else{                                 // 마지막 시간값 +  비콘 요청주기 <= 현재시간 일때
                send_YN = 1;
            }


            if ( send_YN == 1){
            // Storing the time before the request means repeat events that arrive while it is
            // pending fall inside the window and are not sent again.
            editor.putLong(key_name2,  now_time ).commit();     // 보낼 때만 최근 처리시간 저장
            // The anonymous handler can only read a final variable, so the key is copied into one.
            final String last_time_key = key_name2;

            RequestParams params = new RequestParams();
            params.put("shop_id" , Common.mall_id);
            params.put("deviceuid" , deviceuid  );
            params.put("uuid" , fn_uuid );
            params.put("major" , String.valueOf(fn_major) );
            // In summed mode the minor arrives here as 0.
            params.put("minor" , String.valueOf(fn_minor) );
            // app 동기화를 위한파라미터
            params.put("app_interval_s" , String.valueOf(beacon_interval_s));
            // These let the server apply the same interval rule: current time, last send time and
            // window, all in seconds.
            params.put("app_now_time" , String.valueOf(now_time));
            params.put("app_last_time" , String.valueOf(DB_last_time));

            AsyncHttpClient client = new AsyncHttpClient();
            client.post("https://m.beacon-host.example/APP/setup_beacon_info.htm", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte [] responseBody) {

                    String jsonString = new String(responseBody);
                    Log.i("ssk", jsonString);
                    try {
                        JSONObject jo = new JSONObject(jsonString);
                        String beacon_result_code    = jo.getString("result_code");    // error, OK
                        String beacon_result_msg    = jo.getString("result_msg");    // 메세지
                        Log.i("ssk", "beacon_info_load() result_code:" + beacon_result_code );

                        if (beacon_result_code.equals("error")  ){
                            if (admin_device_yn == 1) {Toast.makeText(getApplicationContext(), beacon_result_msg ,Toast.LENGTH_SHORT).show();}
                            Log.e("ssk", "beacon_info_load() ERROR: "+ beacon_result_msg );
                        }else if (beacon_result_code.equals("OK")  ){

                            // 메세지 처리
                            String json_event_type = "";   // 이벤트 종류 - 메세지 형태,  비콘내용 등
                            String json_event_subject = "";   //알림 주제
                            String json_event_msg = "";       // 알림 메세지
                            String json_event_img_url = "";   // 이미지 주소
                            String json_event_url = "";       // 링크 주소
                            // Entries read the event_in_* fields and exits read event_out_*. A
                            // missing field throws JSONException and shows the failure toast.
                            if (fn_mode.equals("in")){
                                json_event_type = jo.getString("event_in_type");
                                json_event_subject = jo.getString("event_in_subject");
                                json_event_msg = jo.getString("event_in_msg");
                                json_event_img_url = jo.getString("event_in_img_url");
                                json_event_url = jo.getString("event_in_url");

                            }else{
                                json_event_type = jo.getString("event_out_type");
                                json_event_subject = jo.getString("event_out_subject");
                                json_event_msg = jo.getString("event_out_msg");
                                json_event_img_url = jo.getString("event_out_img_url");
                                json_event_url = jo.getString("event_out_url");
                            }

                            // Both the type and the message must be non-empty. Otherwise only a
                            // log line is written.
                            if ( !json_event_type.equals("") && !json_event_msg.equals("") )
                            { // 메세지 내용이 있을때
                                //1.화면 띄우기 (이미지, 주제, 몸체 메세지)
                                //2.알림창 (PUSH) 표시하기
                                Log.i("ssk", "beacon_info_load() PushActivity.clsss" );
                                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
                                // service context.
                                Intent intent = new Intent(getApplicationContext(),PushActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("push_msg",       json_event_msg);
                                intent.putExtra("push_title",     json_event_subject);
                                intent.putExtra("push_img_url",   json_event_img_url);
                                intent.putExtra("push_link_url",  json_event_url);
                                startActivity(intent);

                                Log.i("ssk", "beacon_info_load() popupNotification:" + json_event_msg);
                                String showMsg = "";
                                // Admin devices see which beacon fired, for example "5,0, message"
                                // in summed mode.
                                if (admin_device_yn == 1) {
                                    showMsg =                 fn_major+","+fn_minor+ ", "+json_event_msg;
                                }else{
                                    showMsg = json_event_msg;
                                }
                                popupNotification(showMsg);
                            }else
                            {
                                Log.e("ssk2", "알림 정보가 없습니다. json_event_type=" + json_event_type +", json_event_msg="+json_event_msg);
                            }
                        }
                        else {
                            // A result_code other than "error" or "OK" shows a toast with the
                            // code.
                            Toast.makeText(getApplicationContext(), "알수 없음 : " + beacon_result_code ,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), "환경설정 수신 실패1 " ,Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte [] responseBody, Throwable error) {
                    // The previous send time is restored, so the next event for this key falls
                    // outside the window and is reported again.
                    getSharedPreferences("pref", MODE_PRIVATE).edit().putLong(last_time_key, DB_last_time).commit(); // 못 보냈으면 다음에 다시 보낸다
                }
            });

            }






    }



}
