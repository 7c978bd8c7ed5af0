/*
 * Runs as a sticky Android service that watches iBeacon regions through the RECO SDK and turns
 * region entry and exit into messages driven by the server. Settings are read from the "pref"
 * SharedPreferences at creation. A Timer periodically fetches them again from the server, then
 * rebuilds the region list and restarts monitoring on the main thread. onStartCommand binds the
 * beacon manager, and onServiceConnect then monitors every stored region; entering a region starts
 * ranging it and leaving stops it. The entry and ranging callbacks add newly seen beacons of an
 * accepted UUID to the stored list and monitor them at once. Entry and exit call beacon_info_load,
 * which throttles per beacon and direction, asks the server for the event and shows an activity
 * and a notification.
 */
package com.selronix.hunting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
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
import com.perples.recosdk.RECOProximity;
import com.perples.recosdk.RECORangingListener;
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

public class RecoBackgroundRangingService extends Service implements RECORangingListener,RECOMonitoringListener,RECOServiceConnectListener {


    /**
     * Comma-separated accepted proximity UUIDs. Each entry has its hyphens removed before it is
     * compared with a beacon's UUID, so hyphenated and plain forms both match. When it is empty
     * after loading, onCreate calls stopSelf.
     */
    public String RECO_UUID_LIST;   // 등록된 반응 비콘들
    private RECOBeaconManager mRecoManager;
    /**
     * Regions handed to the manager. bindRECOService builds the list and the entry and ranging
     * callbacks grow it. Only the reload task clears it, after stopping all of them. It is null
     * until onStartCommand has run bindRECOService.
     */
    private ArrayList<RECOBeaconRegion> mRegions;

    /**
     * These initial millisecond values are replaced in onCreate by the stored seconds times 1000,
     * which default to 1 s scan, 3 s sleep and 120 s region expiry.
     */
    private long mScanDuration = 1000L; // 스캔 지속시간
    private long mSleepDuration = 10000L;
    private long mRegionExpirationTime = 60000L;
    /**
     * Notification id rotated by popupNotification; see the worked cycle there.
     */
    private int mNotificationID = 9999;

    /**
     * Colon-separated entries of "uuid,major" or "uuid,major,minor". Auto-registered beacons are
     * appended as ":uuid,major:" or ":uuid,major,minor:", so each of those entries sits between
     * its own colons, which the contains checks in the callbacks rely on.
     */
    public String beacon_all_list = "";
    /**
     * Seconds between full settings reloads, one day by default. beacon_interval_s is the minimum
     * gap in seconds between two sends for the same beacon and direction. beacon_sum_yn set to 1
     * groups beacons by uuid and major, and 0 groups them by uuid, major and minor. It also
     * decides which list entries generateBeaconRegion accepts.
     */
    private int beacon_reset_s = 24*60*60;
    private int beacon_interval_s = 10*60;
    private int beacon_sum_yn = 1;

    /**
     * When 1, popupNotification posts a timestamped notification under a rotating id.
     * admin_device_yn set to 1 adds toasts on entry and exit and prefixes major and minor to
     * notification text. json_reset does not refresh admin_device_yn.
     */
    private int test_yn = 0;        // 테스트 알림 모드
    private int admin_device_yn = 0;        //관리자 단말기여부

    //비콘별 전송시간 관리
    HashMap<String, String> data_map = new HashMap<String, String>();
    /**
     * Epoch seconds of the current beacon_info_load call. data_map above holds decimal strings per
     * beacon key: the last direction under "_state" and the last send second under "_in_s" or
     * "_out_s". It exists only in memory, so throttling starts over whenever the service is
     * recreated.
     */
    private Long now_time;
    /**
     * Created with the service on the main thread, so anything posted here from the Timer thread
     * runs on the main thread.
     */
    private final Handler handler = new Handler();
    private Timer timer; // 초기화 타이머 (onDestroy 에서 취소)

    @Override
    public void onCreate() {
        Log.i("Ranging", "onCreate()");

        //백그라운드 환경설정
        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
        // Durations are stored in seconds and multiplied by 1000 below. For example, a stored
        // mScanDuration of 2 becomes 2000L.
        RECO_UUID_LIST= settings.getString("beacon_uuid", "");        // 등록된 반응 비콘들
        beacon_reset_s=settings.getInt("beacon_reset_s",24*60*60);
        beacon_interval_s=settings.getInt("beacon_interval_s",10*60);
        beacon_sum_yn=settings.getInt("beacon_sum_yn",1);
        mScanDuration=settings.getInt("mScanDuration",1)*1000L;
        mSleepDuration=settings.getInt("mSleepDuration",3)*1000L;
        mRegionExpirationTime=settings.getInt("mRegionExpirationTime",2*60)*1000L;
        beacon_all_list=settings.getString("beacon_all_list","");
        admin_device_yn=settings.getInt("admin_device_yn",0);

        Log.e("ssk1","비콘 환경 설정  : RECO_UUID_LIST="+RECO_UUID_LIST+"\nmSleepDuration="+mSleepDuration+"\n mRegionExpirationTime="+mRegionExpirationTime+"\n다음 환경설정 reload="+beacon_reset_s+"\n중복 메세지 막기="+beacon_interval_s);

        // stopSelf only requests the stop, and the rest of onCreate still runs. The timer below is
        // scheduled anyway and is cancelled in onDestroy.
        if(RECO_UUID_LIST.equals("")){
            // 비콘 UUID 가 없으면 동작 하지 않게 하기 위함.
            stopSelf();
        }

        // 설정시간마다 등록된 비콘 정보 전체 초기화.
        TimerTask reload_task = new TimerTask() {
            @Override
            public void run() {
                Log.e("ssk", "재시작");
                //json_reset() : 다시 정해진 시간마다 다시 저장된 자동 설정값 전처 초기화 후 다시 읽어 오는 기능
                json_reset();
                handler.post(new Runnable() { // 비콘 콜백과 같은 메인 스레드에서 : 예전 region 은 멈추고 새 목록으로 다시 등록, 모니터링
                    @Override
                    public void run() {
                        // Stop monitoring before clearing, because stopMonitoring walks mRegions.
                        // Clearing first would leave the old regions monitored with nothing left
                        // to stop them.
                        stopMonitoring();
                        mRegions.clear();
                        // Rebuilt from whatever beacon_all_list now holds. After a successful
                        // reload that is the server's list, so auto-registered beacons missing
                        // from it are no longer monitored. After a failed reload the old in-memory
                        // list is used again.
                        generateBeaconRegion();  //다시 등록 : 고유값 들어감
                        // Also reapplies scan and sleep periods, which json_reset may have
                        // changed.
                        startMonitoring();
                    }
                });
            }
        };

        timer = new Timer();
        // The delay and period are both beacon_reset_s*1000, computed in int milliseconds; the
        // default 86400 gives 86,400,000 ms. The period is fixed here, so a new beacon_reset_s
        // from json_reset only takes effect when the service is created again.
        timer.schedule(reload_task, (beacon_reset_s*1000), (beacon_reset_s*1000));  // beacon_reset_s 초마다 반복
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Ranging", "onStartCommand");
        // Each start command fetches the manager, makes a new mRegions and binds again.
        // START_STICKY asks the system to recreate the service after it is killed.
        mRecoManager = RECOBeaconManager.getInstance(getApplicationContext(), true, true);
        this.bindRECOService();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i("Ranging", "onDestroy()");
        // Cancel the timer first so that no further reload runs once monitoring has been torn
        // down.
        timer.cancel();
        this.tearDown();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i("Ranging", "onTaskRemoved()");
        super.onTaskRemoved(rootIntent);
    }



    /**
     * To initiate the beacon ranging service
     */
    private void bindRECOService() {
        Log.i("Ranging", "bindRECOService()");
        // Regions and listeners must be ready before bind, because onServiceConnect immediately
        // starts monitoring whatever mRegions holds.
        mRegions = new ArrayList<RECOBeaconRegion>();
        generateBeaconRegion();
        mRecoManager.setMonitoringListener(this);
        mRecoManager.setRangingListener(this);
        mRecoManager.bind(this);
    }

    /**
     *  저장된 비콘 목록(beacon_all_list)으로 모니터링 영역 등록
     *
     **/
    private void generateBeaconRegion() {
        Log.i("Ranging", "비콘 등록 : generateBeaconRegion()");

        // Split example: ":U,1::U,2:" gives "", "U,1", "", "U,2". The empty pieces are skipped
        // below.
        String[] data_list = beacon_all_list.split(":");

        for(int i=0;i<data_list.length;i++){
            if(!data_list[i].equals("")){
                String[] info_arr = data_list[i].split(",");

                // Only entries whose field count matches the current mode become regions, and all
                // others are skipped silently. The unique id takes the index in the split array,
                // so "default2_1" and "default2_3" can appear with gaps.
                if(beacon_sum_yn==1&&info_arr.length==2){
                    Log.i("Monitoring", "비콘 등록 : "+info_arr[0]+", "+info_arr[1]);
                    RECOBeaconRegion region = new RECOBeaconRegion(info_arr[0], Integer.parseInt(info_arr[1]), "default2_"+i);
                    region.setRegionExpirationTimeMillis(mRegionExpirationTime);
                    mRegions.add(region);
                }

                if(beacon_sum_yn==0&&info_arr.length==3){
                    Log.i("Monitoring", "비콘 등록 : "+info_arr[0]+", "+info_arr[1]+", "+info_arr[2]);
                    RECOBeaconRegion region = new RECOBeaconRegion(info_arr[0], Integer.parseInt(info_arr[1]), Integer.parseInt(info_arr[2]), "default3_"+i);
                    region.setRegionExpirationTimeMillis(mRegionExpirationTime);
                    mRegions.add(region);
                }
            }
        }
    }

    private void startMonitoring() {
        Log.i("Ranging", "startMonitoring()");
        // Periods are set on the manager before any region starts. A failure on one region is
        // logged and the loop goes on with the next.
        mRecoManager.setScanPeriod(mScanDuration);
        mRecoManager.setSleepPeriod(mSleepDuration);
        for (RECOBeaconRegion region : mRegions) {
            try {
                Log.e("ssk1","startMonitoring() 제목: " +region.getUniqueIdentifier()+" // major : "+region.getMajor()+" // minor : "+region.getMinor()+" // uuid : "+region.getProximityUuid());
                mRecoManager.startMonitoringForRegion(region);
            } catch (RemoteException e) {
                Log.e("Ranging", "RemoteException has occured while executing RECOManager.startMonitoringForRegion()");
                e.printStackTrace();
            } catch (NullPointerException e) {
                Log.e("Ranging", "NullPointerException has occured while executing RECOManager.startMonitoringForRegion()");
                e.printStackTrace();
            }
        }
    }

    private void stopMonitoring() {
        Log.i("Ranging", "stopMonitoring()");
        // Each region is stopped on its own, so one failure does not keep the rest running.
        for (RECOBeaconRegion region : mRegions) {
            try {
                mRecoManager.stopMonitoringForRegion(region);
            } catch (RemoteException e) {
                Log.e("Ranging", "RemoteException has occured while executing RECOManager.stopMonitoringForRegion()");
                e.printStackTrace();
            } catch (NullPointerException e) {
                Log.e("Ranging", "NullPointerException has occured while executing RECOManager.stopMonitoringForRegion()");
                e.printStackTrace();
            }
        }
    }
    /**
     * To start ranging the given beacon region
     * @param region
     *            ranging target
     */
    private void startRangingWithRegion(RECOBeaconRegion region) {
        Log.i("Ranging", "startRangingWithRegion()");
        try {
            //전체를 감지하지 않고 해당 영역의 비콘만 감지한다.
            mRecoManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            Log.e("Ranging", "RemoteException has occured while executing RECOManager.startRangingBeaconsInRegion()");
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.e("Ranging", "NullPointerException has occured while executing RECOManager.startRangingBeaconsInRegion()");
            e.printStackTrace();
        }
    }

    /**
     * To stop ranging the given beacon region
     * @param region
     *            ranging target
     */
    private void stopRangingWithRegion(RECOBeaconRegion region) {
        Log.i("Ranging", "stopRangingWithRegion()");
        try {
            mRecoManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            Log.e("Ranging", "RemoteException has occured while executing RECOManager.stopRangingBeaconsInRegion()");
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.e("Ranging", "NullPointerException has occured while executing RECOManager.stopRangingBeaconsInRegion()");
            e.printStackTrace();
        }
    }

    /**
     * To tear down the beacon ranging service
     */
    private void tearDown() {
        Log.i("Ranging", "tearDown()");
        // Stop the regions while the manager is still bound, then unbind.
        this.stopMonitoring();
        try {
            mRecoManager.unbind();
        } catch (RemoteException e) {
            Log.e("Ranging", "RemoteException has occured while executing unbind()");
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnect() {
        Log.i("Ranging", "onServiceConnect()");
        // Monitoring can start only once the SDK service has connected, which is why
        // onStartCommand only binds.
        this.startMonitoring();
    }

    /*
     위치 모니터링과 관련된 콜백 메소드
     감지한 비콘 상태의 변화
     */
    @Override
    public void didDetermineStateForRegion(final RECOBeaconRegionState state, final RECOBeaconRegion region) {
        // Only logs the state change. Entry and exit are handled in the callbacks below.
        Log.i("Ranging", "didDetermineStateForRegion() region에 들어가거나 나올 경우 감지, \nstate="+state+"\nregion.getProximityUuid()="+region.getProximityUuid()+"\nregion.getMajor()="+region.getMajor()+"\nregion.getMinor()="+region.getMinor()+"\nregion.describeContents()="+region.describeContents()+"\nregion.getUniqueIdentifier()="+region.getUniqueIdentifier()+"\nregion.getRegionExpirationTimeMillis()="+region.getRegionExpirationTimeMillis());
    }

    /*
    비콘 입장
    major 가 없는 영역이면 accuracy 가 가장 작은(가까운) 비콘 정보로 처리
    */
    @Override
    public void didEnterRegion(RECOBeaconRegion region, Collection<RECOBeacon> beacons) {
        Log.e("ssk1","+++++++++++++++++++++++++++++++++++++++++++++++++++++\n입장 "+" uuid"+region.getProximityUuid()+" , major "+region.getMajor()+" , minor "+region.getMinor()+" 반응비콘갯수 "+beacons.size());

        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
        // Configured UUIDs are split once per callback for the membership test in the loop.
        String[] beaconUUIDs = RECO_UUID_LIST.split(",");

        String main_uuid="";//입장비콘중 가장 가까운 비콘 info
        int main_major=0;//입장비콘중 가장 가까운 비콘 info
        int main_minor=0;//입장비콘중 가장 가까운 비콘 info

        // A region with no major does not say which beacon was entered. The nearest accepted
        // beacon by accuracy is then chosen; otherwise the region's own ids are used.
        if(region.getMajor()==null){
            //반응비콘이 여러개 있는 경우 세부 입장 정보(uuid,major,minor)를 알 수 없음 => accuracy 를 비교하여 가장 가까운 비콘의 uuid.major 저장
            double temp_distance=999.99999;

            // temp_distance starts at 999.99999, so a beacon whose accuracy is at or above that is
            // never chosen. For example, accuracies 3.2, 1.5 and 2.0 select 1.5. The comparison is
            // strict, so on a tie the first beacon is kept.
            for (RECOBeacon beacon : beacons)
            {
                //등록된 UUID 의 비콘만 처리한다.
                String proximity_uuid=beacon.getProximityUuid();


                boolean beacon_ck=false;
                for(int b=0;b<beaconUUIDs.length;b++){
                    // Configured UUIDs lose their hyphens before comparison. "A1-B2" and "A1B2" in
                    // the setting both match a beacon reporting "A1B2".
                    if(proximity_uuid.equals(beaconUUIDs[b].replace("-", ""))){
                        beacon_ck=true;
                        break;
                    }
                }

                if(beacon_ck){

                    String uuid = beacon.getProximityUuid();
                    int major = beacon.getMajor();
                    int minor = beacon.getMinor();
                    double distance = beacon.getAccuracy(); // 거리
                    int rssi = beacon.getRssi();  // 세기
                    RECOProximity proximity=beacon.getProximity();  // 상태

                    Log.e("ssk1", "입장시 주위 비콘 정보 \nuuid "+uuid+"\nmajor "+major+"\nminor "+minor+"\ngetAccuracy "+distance+"\ngetRssi "+rssi+"\n거리 "+RECOProximity.values()+"\nbeacon_all_list = "+beacon_all_list);

                    //자동 등록 된값이 없으면... 직접 추가한다.
                    String search_key="";

                    // The key follows the grouping mode. In sum mode, two beacons with the same
                    // uuid and major but different minors share one key, so only the first is
                    // registered.
                    if(beacon_sum_yn==1){
                        search_key=":"+beacon.getProximityUuid()+","+beacon.getMajor()+":";
                    }else{
                        search_key=":"+beacon.getProximityUuid()+","+beacon.getMajor()+","+beacon.getMinor()+":";
                    }

                    // The append and the commit happen together, so the stored list and the
                    // in-memory list stay equal. commit writes synchronously on this thread.
                    if(!beacon_all_list.contains(search_key)){
                        //없는번호기 때문에 추가한다.모든 감지 하는 리스트에 일단 저장한다.
                        beacon_all_list=beacon_all_list+search_key;
                        Log.e("ssk","SAVE beacon_all_list="+beacon_all_list);
                        //입장한 비콘의 uuid, major, minor 값은 저장을 바로 한다.
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        editor.putString("beacon_all_list", beacon_all_list);
                        editor.commit();

                        RECOBeaconRegion add_region;
                        if(beacon_sum_yn==1){
                            Log.e("ssk1","비콘 단말기 등록 uuid="+beacon.getProximityUuid()+", major="+beacon.getMajor());
                            // The region's id carries the minor even in sum mode, but the region
                            // itself matches any minor under that uuid and major.
                            add_region = new RECOBeaconRegion(beacon.getProximityUuid(), beacon.getMajor(), "add2_"+beacon.getProximityUuid()+"_"+beacon.getMajor()+"_"+beacon.getMinor());
                            add_region.setRegionExpirationTimeMillis(mRegionExpirationTime);
                            mRegions.add(add_region);
                        }else{
                            Log.e("ssk1","비콘 단말기 등록 uuid="+beacon.getProximityUuid()+", major="+beacon.getMajor()+", minor="+beacon.getMinor());
                            add_region = new RECOBeaconRegion(beacon.getProximityUuid(), beacon.getMajor(), beacon.getMinor(), "add3_"+beacon.getProximityUuid()+"_"+beacon.getMajor()+"_"+beacon.getMinor());
                            add_region.setRegionExpirationTimeMillis(mRegionExpirationTime);
                            mRegions.add(add_region);
                        }

                        try {
                            // Monitoring starts right away, so the new region does not wait for
                            // the next reload.
                            mRecoManager.startMonitoringForRegion(add_region);
                        } catch (RemoteException e) {
                            Log.e("Monitoring", "RemoteException has occured while executing RECOManager.startMonitoringForRegion()");
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            Log.e("Monitoring", "NullPointerException has occured while executing RECOManager.startMonitoringForRegion()");
                            e.printStackTrace();
                        }
                    }

                    // 가장 가까운 비콘을 선택한다.
                    if(temp_distance>beacon.getAccuracy()){
                        // Records the nearest beacon so far. Its ids are used for the single "in"
                        // event below.
                        temp_distance = beacon.getAccuracy();

                        main_uuid = beacon.getProximityUuid();
                        main_major = beacon.getMajor();
                        main_minor = beacon.getMinor();
                    }
                }
            }

        }else{
            main_uuid = region.getProximityUuid();
            main_major = region.getMajor();
            // A region without a minor reports minor 0.
            if(region.getMinor()!=null) main_minor = region.getMinor();

            if(admin_device_yn==1){
                Toast.makeText(getApplicationContext(),"입장 : "+main_uuid+", "+main_major+", "+main_minor, Toast.LENGTH_LONG).show();
            }
        }

        // A main_major of 0 means no accepted beacon was found, or the nearest one has major 0;
        // either way no event is sent. In sum mode the minor is always passed as 0 so the throttle
        // key ignores it.
        if(main_major!=0){
            if(beacon_sum_yn==1){
                beacon_info_load("in",main_uuid,main_major,0);
            }else{
                beacon_info_load("in",main_uuid,main_major,main_minor);
            }
        }

        // Every entry starts ranging this region, which feeds didRangeBeaconsInRegion until exit
        // stops it.
        startRangingWithRegion(region); // 입장상태이기 때문에 각 범위에 대한 상태를 알기 위해 수행한다.
    }

    /*
    비콘 퇴장
     */
    @Override
    public void didExitRegion(RECOBeaconRegion region) {
        Log.i("ssk2", " -----------------------------------------------  \n 퇴장 "+"  UUID : "+region.getProximityUuid()+" major : "+region.getMajor()+" minor : "+region.getMinor());
        // For a region without a major, an "out" event is sent for every monitored region sharing
        // its UUID. For example, with (U,1) and (U,2) in mRegions, leaving U sends two events. Sum
        // mode skips regions without a major, and the other mode skips regions without a minor.
        if(region.getMajor()==null){
            //mRegions 의 elements 에 있는 uuid 에 대한 퇴장 처리한다.
            for (RECOBeaconRegion region_temp : mRegions) {

                if (TextUtils.equals(region.getProximityUuid(), region_temp.getProximityUuid())) {

                    if(admin_device_yn==1)    Toast.makeText(getApplicationContext(), "퇴장A : " + region_temp.getProximityUuid() + ", " + region_temp.getMajor() + ", " + region_temp.getMinor(), Toast.LENGTH_LONG).show();

                    if(beacon_sum_yn==1){
                        if(region_temp.getMajor()==null){
                            continue;
                        }

                        Log.i("ssk","UUID 모두 퇴장 "+region_temp.getProximityUuid()+" , "+region_temp.getMajor()+" ");
                        beacon_info_load("out",region_temp.getProximityUuid(),region_temp.getMajor(),0);
                    }else{
                        if(region_temp.getMinor()==null){
                            continue;
                        }

                        Log.i("ssk","UUID 모두 퇴장 "+region_temp.getProximityUuid()+" , "+region_temp.getMajor()+" "+region_temp.getMinor()+" ");
                        beacon_info_load("out",region_temp.getProximityUuid(),region_temp.getMajor(),region_temp.getMinor());
                    }
                }
            }
        }else{
            if(admin_device_yn==1)    Toast.makeText(getApplicationContext(), "퇴장B : " + region.getProximityUuid() + ", " + region.getMajor() + ", " + region.getMinor(), Toast.LENGTH_LONG).show();

            if(beacon_sum_yn==1){
                beacon_info_load("out",region.getProximityUuid(),region.getMajor(),0);
            }else{
                beacon_info_load("out",region.getProximityUuid(),region.getMajor(),region.getMinor());
            }
        }


        // Ranging stops on every exit, matching the start in didEnterRegion.
        stopRangingWithRegion(region);
    }

    @Override
    public void didStartMonitoringForRegion(RECOBeaconRegion region) {
        Log.i("Ranging", "didStartMonitoringForRegion() - \nregion.getProximityUuid()="+region.getProximityUuid()+"\nregion.getMajor()="+region.getMajor()+"\nregion.getMinor()="+region.getMinor()+"\nregion.describeContents()="+region.describeContents()+"\nregion.getUniqueIdentifier()="+region.getUniqueIdentifier()+"\nregion.getRegionExpirationTimeMillis()="+region.getRegionExpirationTimeMillis());
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<RECOBeacon> beacons, RECOBeaconRegion region) {
        // Ranging results only auto-register unseen beacons; no entry or exit event is sent from
        // here.
        Log.i("Ranging", "didRangeBeaconsInRegion() - " + region.getUniqueIdentifier()+" with "+beacons.size()+" beacons");


        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
        String[] beaconUUIDs = RECO_UUID_LIST.split(",");

        for(RECOBeacon beacon : beacons){

            //접속 비콘 정보 가지고 오기
            String uuid = beacon.getProximityUuid();
            // The SDK's major and minor are read as ints and logged for each beacon in range.
            int major = beacon.getMajor();
            int minor = beacon.getMinor();
            double distance = beacon.getAccuracy(); // 거리
            int rssi = beacon.getRssi();  // 세기
            RECOProximity proximity=beacon.getProximity();  // 상태

            Log.i("ssk", "주위 비콘 정보 자동 등록\nuuid "+uuid+"\nmajor "+major+"\nminor "+minor+"\ngetAccuracy "+distance+"\ngetRssi "+rssi+"\n거리 "+RECOProximity.values()+"\nbeacon_all_list = "+beacon_all_list);

            //등록된 UUID 의 비콘만 처리한다.
            String proximity_uuid=beacon.getProximityUuid();


            boolean beacon_ck=false;
            for(int b=0;b<beaconUUIDs.length;b++){
                if(proximity_uuid.equals(beaconUUIDs[b].replace("-", ""))){
                    beacon_ck=true;
                    break;
                }
            }

            // Beacons whose UUID is not configured are ignored and never added to the stored list.
            if(beacon_ck){

                //자동 등록 된값이 없으면... 직접 추가한다.

                String search_key="";

                if(beacon_sum_yn==1){
                    search_key=":"+beacon.getProximityUuid()+","+beacon.getMajor()+":";
                }else{
                    search_key=":"+beacon.getProximityUuid()+","+beacon.getMajor()+","+beacon.getMinor()+":";
                }


                // Same registration as in didEnterRegion: append, persist, add the region and
                // start monitoring it at once.
                if(!beacon_all_list.contains(search_key)){
                    //없는번호기 때문에 추가한다.모든 감지 하는 리스트에 일단 저장한다.
                    beacon_all_list=beacon_all_list+search_key;
                    Log.e("ssk","SAVE beacon_all_list="+beacon_all_list);
                    //입장한 비콘의 uuid, major, minor 값은 저장을 바로 한다.
                    SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                    editor.putString("beacon_all_list", beacon_all_list);
                    editor.commit();

                    RECOBeaconRegion add_region;
                    if(beacon_sum_yn==1){
                        Log.e("ssk1","비콘 단말기 자동 등록 uuid="+beacon.getProximityUuid()+", major="+beacon.getMajor());
                        add_region = new RECOBeaconRegion(beacon.getProximityUuid(), beacon.getMajor(), "add2_"+beacon.getProximityUuid()+"_"+beacon.getMajor()+"_"+beacon.getMinor());
                        add_region.setRegionExpirationTimeMillis(mRegionExpirationTime);
                        mRegions.add(add_region);
                    }else{
                        Log.e("ssk1","비콘 단말기 자동 등록 uuid="+beacon.getProximityUuid()+", major="+beacon.getMajor()+", minor="+beacon.getMinor());
                        add_region = new RECOBeaconRegion(beacon.getProximityUuid(), beacon.getMajor(), beacon.getMinor(), "add3_"+beacon.getProximityUuid()+"_"+beacon.getMajor()+"_"+beacon.getMinor());
                        add_region.setRegionExpirationTimeMillis(mRegionExpirationTime);
                        mRegions.add(add_region);
                    }

                    try {
                        mRecoManager.startMonitoringForRegion(add_region);
                    } catch (RemoteException e) {
                        Log.e("Monitoring", "RemoteException has occured while executing RECOManager.startMonitoringForRegion()");
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        Log.e("Monitoring", "NullPointerException has occured while executing RECOManager.startMonitoringForRegion()");
                        e.printStackTrace();
                    }
                }

            }
        }

    }



    @Override
    public IBinder onBind(Intent arg0) {
        Log.i("Ranging", "onBind() ");
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onServiceFail(RECOErrorCode errorCode) {
        // SDK failures are only logged, and nothing retries the bind, monitoring or ranging.
        Log.e("Ranging", "onServiceFail() "+errorCode);
    }

    @Override
    public void monitoringDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errorCode) {
        Log.e("Ranging", "monitoringDidFailForRegion() "+errorCode);
    }

    @Override
    public void rangingBeaconsDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errorCode) {
        Log.e("Ranging", "rangingBeaconsDidFailForRegion() "+errorCode);
    }


    private void popupNotification(String notiText) {
        Log.i("ssk","popupNotification() "+notiText);

        // Test branch: the title carries the time, and each call uses a new id, so the
        // notifications pile up instead of replacing each other.
        if(test_yn==1){
            String timeStamp = new SimpleDateFormat("HH:mm:ss", Locale.KOREA).format(new Date());
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(notiText+" "+timeStamp).setContentText(notiText);
            //알림하단 상세 문구내용 텍스트 이동
            mBuilder.setStyle(new NotificationCompat.InboxStyle());
            notificationManager.notify(mNotificationID, mBuilder.build());
            // Cycle example: 9999 gives (9998 % 1000) + 9000 = 9998, then 9997, and so on down to
            // 9000. From 9000, (8999 % 1000) + 9000 = 9999, so the ids wrap around within 9000 to
            // 9999.
            mNotificationID=((mNotificationID-1)%1000)+9000;
        }else{

            //알림창 발생
            long oneDayAgo = System.currentTimeMillis() - (1000 * 60 * 60 * 24);

            //환경설정
            SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);

            String soundYn = settings.getString("notiSound", "");
            String vibrateYn = settings.getString("notiVibrate", "");
            String pushYn = settings.getString("notiPush", "");
            String lockscreenYn = settings.getString("notiLockscreen", "");

            // Title and ticker are the app name; the event text is the body. Auto-cancel removes
            // it once tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(getString(R.string.app_name))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(notiText)
                    .setAutoCancel(true);

            // CLEAR_TOP with SINGLE_TOP makes a tap reuse a running MainActivity rather than
            // stacking a new one.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            //알림 선택 시 MainActivity 를 실행하는 보류중인 인텐트
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

            builder.setContentIntent(pendingIntent);

            //알림 소리 / 진동 설정
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Sound and vibration are added only when the stored flag is exactly "1". An unset
            // preference reads as "", so both stay off.
            if ("1".equals(soundYn)) {
                builder.setSound(defaultSoundUri);
            }
            if ("1".equals(vibrateYn)) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }


            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The id rotates as in the test branch, but notify uses the fixed id 2, so each
            // regular notification replaces the previous one.
            mNotificationID = ((mNotificationID - 1) % 1000) + 9000;
            notificationManager.notify(2, builder.build());  // 항상 같은 ID 로 알림을 갱신

        }

    }

    //서버에서 비콘 환경설정을 다시 받아 저장
    private void json_reset() {
        Log.i("ssk", "json_reset()");
        //요청 파라미터
        RequestParams params = new RequestParams();
        // The device is identified by values held in Common.
        params.put("deviceuid", Common.DEVICE_UUID);
        params.put("package_name", Common.ID_DeviceRegistered);

        // 서버에 요청할 url
        String url_json = "https://app.example/APP/setup_load_json.htm";
        AsyncHttpClient client = new SyncHttpClient(); // Timer 스레드에서 부르므로 동기 요청

        // With SyncHttpClient, post returns only after onSuccess or onFailure has run on this
        // Timer thread, which the reload task depends on.
        client.post(url_json, params, new AsyncHttpResponseHandler() {
            // 서버 성공시
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String jsonString = new String(responseBody);

                    //JSONObject로 변환
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // 서버의 처리 결과
                    String result_code = jsonObject.getString("result_code");
                    String result_msg = jsonObject.getString("result_msg");

                    // On "error", and on any HTTP failure, nothing is changed and the reload goes
                    // on with the current settings.
                    if (result_code.equals("error")) {
                        // 등록 실패
                    } else if (result_code.equals("OK")) {
                        // In-memory durations become milliseconds, while the stored values stay in
                        // seconds under the keys onCreate reads. For example, beacon_ScanDuration
                        // 2 gives mScanDuration 2000L and a stored 2.
                        RECO_UUID_LIST=jsonObject.getString("beacon_uuid");
                        beacon_all_list=jsonObject.getString("beacon_all_list");
                        beacon_reset_s=jsonObject.getInt("beacon_reset_s");
                        beacon_interval_s=jsonObject.getInt("beacon_interval_s");
                        beacon_sum_yn=jsonObject.getInt("beacon_sum_yn");

                        mScanDuration=jsonObject.getInt("beacon_ScanDuration")*1000L;
                        mSleepDuration=jsonObject.getInt("beacon_SleepDuration")*1000L;
                        mRegionExpirationTime=jsonObject.getInt("beacon_RegionExpirationTime")*1000L;

                        //등록된 환경설정 저장하기
                        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                        //KEY,VALUE쌍으로 저장
                        editor.putString("beacon_uuid", jsonObject.getString("beacon_uuid"));
                        editor.putString("beacon_all_list", jsonObject.getString("beacon_all_list"));
                        editor.putInt("beacon_reset_s", jsonObject.getInt("beacon_reset_s"));
                        editor.putInt("beacon_interval_s", jsonObject.getInt("beacon_interval_s"));
                        editor.putInt("beacon_sum_yn", jsonObject.getInt("beacon_sum_yn"));
                        editor.putInt("mScanDuration", jsonObject.getInt("beacon_ScanDuration"));
                        editor.putInt("mSleepDuration", jsonObject.getInt("beacon_SleepDuration"));
                        editor.putInt("mRegionExpirationTime", jsonObject.getInt("beacon_RegionExpirationTime"));
                        // All keys are written in a single synchronous commit. If a key is
                        // missing, getInt or getString throws before this point, so nothing is
                        // stored. Fields already assigned above keep their new values in memory.
                        editor.commit();

                        Log.e("ssk1","비콘 환경 재설정!!!   : RECO_UUID_LIST="+RECO_UUID_LIST+"\nmSleepDuration="+mSleepDuration+"\n mRegionExpirationTime="+mRegionExpirationTime+"\n다음 환경설정 reload="+beacon_reset_s+"\n중복 메세지 막기="+beacon_interval_s);

                    } else {
                        // 알수 없는 경우
                        toast("알수 없음 : " + result_code);
                    }
                } catch (JSONException e) {
                    // Runs on the Timer thread, so the message goes through toast to reach the
                    // main thread.
                    toast("환경설정 수신 실패1 ");
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 서버 실패시
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

        });
    }

    // Timer 스레드에서도 토스트는 메인 스레드에서
    private void toast(final String msg) {
        // The Runnable is queued on the main looper, so msg is shown after the current main-thread
        // work finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends one entry or exit event, where fn_mode is "in" or "out". It skips the send if the same
     * beacon and direction were sent within beacon_interval_s seconds; otherwise it posts to the
     * server and shows the event it returns.
     */
    private void beacon_info_load(final String fn_mode,String t_uuid,final int t_major,final int t_minor) {
        Log.i("ssk", "beacon_event_info("+fn_mode+","+t_uuid+","+t_major+","+t_minor+")");

        // Seconds rather than milliseconds, to match the stored send times and beacon_interval_s.
        now_time=System.currentTimeMillis() /1000;

        String old_msg="";
        String old_state="";
        int last_time=0;//beacon_interval_s 초 이내에 메세지 전송한거에 대한 처리 다시 보내지 않게 하기 위함

        // Sum mode builds keys with minor 0. For example, uuid U and major 1 give "U_1_0_state"
        // and "U_1_0_in_s".
        if(beacon_sum_yn==1){
            if(data_map.get(t_uuid+"_"+t_major+"_0_state")!=null){
                old_state=data_map.get(t_uuid+"_"+t_major+"_0_state");
            }else{
                old_state="";
            }

            if(data_map.get(t_uuid+"_"+t_major+"_0_"+fn_mode+"_s")!=null){
                // The stored value is a decimal string of epoch seconds written by this method. A
                // missing key counts as 0, which always allows the send.
                last_time=Integer.parseInt(data_map.get(t_uuid+"_"+t_major+"_0_"+fn_mode+"_s"));
            }else{
                last_time=0;
            }

            // The direction is recorded on every call, whether or not the send goes ahead.
            data_map.put(t_uuid+"_"+t_major+"_0_state", fn_mode);

        }else{
            if(data_map.get(t_uuid+"_"+t_major+"_"+t_minor+"_state")!=null){
                old_state=data_map.get(t_uuid+"_"+t_major+"_"+t_minor+"_state");
            }else{
                old_state="";
            }

            if(data_map.get(t_uuid+"_"+t_major+"_"+t_minor+"_"+fn_mode+"_s")!=null){
                last_time=Integer.parseInt(data_map.get(t_uuid+"_"+t_major+"_"+t_minor+"_"+fn_mode+"_s"));
            }else{
                last_time=0;
            }

            data_map.put(t_uuid+"_"+t_major+"_"+t_minor+"_state", fn_mode);
        }


        Log.e("ssk","beacon_info_load() last_time:"+last_time);

        boolean send_able=true;

        // Example with beacon_interval_s 600 and last_time 1000: at now 1500, 1000 > 900, so the
        // send is skipped. At now 1700, 1000 > 1100 is false, so it is sent.
        if(last_time>(now_time-beacon_interval_s)){
            send_able=false;
            Log.e("ssk"," "+beacon_interval_s+"초 이내에 알림이 전송 되었으므로 발송되지 않게 처리 한다.");
        }


        if(send_able){
            // 보낼 때만 최근 처리시간 저장 (못 보내면 되돌린다)
            final String time_key = t_uuid+"_"+t_major+"_"+(beacon_sum_yn==1 ? 0 : t_minor)+"_"+fn_mode+"_s";
            final int old_time = last_time;
            // Recorded before the request is sent, so another event for this key inside the
            // interval is skipped while this request is still in flight.
            data_map.put(time_key, now_time+"");
            //요청 파라미터
            RequestParams params = new RequestParams();
            params.put("shop_id",Common.mall_id);
            params.put("uuid",t_uuid);
            params.put("major",String.valueOf(t_major));
            // In sum mode the callers pass 0, so the server receives minor "0".
            params.put("minor",String.valueOf(t_minor));

            // 서버에 요청할 url
            String url_json = "https://app.example/APP/setup_beacon_info.htm";
            // The async client delivers the callbacks below to the looper of the calling thread,
            // which is why onSuccess shows Toasts directly.
            AsyncHttpClient client = new AsyncHttpClient();

            client.post(url_json, params, new AsyncHttpResponseHandler() {
                // 서버 성공시
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {
                        String jsonString = new String(responseBody);
                        Log.i("ssk",jsonString);

                        //JSONObject로 변환
                        JSONObject jsonObject = new JSONObject(jsonString);

                        // 서버의 처리 결과
                        String result_code = jsonObject.getString("result_code");
                        String result_msg = jsonObject.getString("result_msg");
                        String json_event_type = "";
                        String json_event_subject = "";
                        String json_event_msg = "";
                        String json_event_img_url = "";
                        String json_event_url = "";

                        Log.e("ssk","beacon_info_load() result_code:"+result_code);

                        if (result_code.equals("error")) {
                            // 등록 실패
                            Log.e("ssk","beacon_info_load() ERROR:"+result_msg);
                        } else if (result_code.equals("OK")) {

                            // The response's in or out fields are chosen by direction. A missing
                            // field throws JSONException, which shows the failure toast below.
                            if(fn_mode.equals("in")){
                                json_event_type=jsonObject.getString("event_in_type");
                                json_event_subject=jsonObject.getString("event_in_subject");
                                json_event_msg=jsonObject.getString("event_in_msg");
                                json_event_img_url=jsonObject.getString("event_in_img_url");
                                json_event_url=jsonObject.getString("event_in_url");
                            }else{
                                json_event_type=jsonObject.getString("event_out_type");
                                json_event_subject=jsonObject.getString("event_out_subject");
                                json_event_msg=jsonObject.getString("event_out_msg");
                                json_event_img_url=jsonObject.getString("event_out_img_url");
                                json_event_url=jsonObject.getString("event_out_url");
                            }

                            // With no type or message nothing is shown, but the send time stays
                            // recorded, so the interval still applies.
                            if(json_event_type.equals("")||json_event_msg.equals("")){
                                //알림 정보가 없음
                                Log.i("ssk2", "알림 정보가 없습니다. json_event_type="+json_event_type+", json_event_msg="+json_event_msg);
                            }else{
                                Log.e("ssk", "beacon_info_load() PushActivity.clsss");
                                // NEW_TASK is needed because the activity is started from a
                                // service context, not from an activity.
                                Intent intent = new Intent(getApplicationContext(), PushActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("push_msg", json_event_msg);
                                intent.putExtra("push_title", json_event_subject);
                                intent.putExtra("push_img_url", json_event_img_url);
                                intent.putExtra("push_link_url", json_event_url);
                                startActivity(intent);

                                Log.e("ssk", "beacon_info_load() popupNotification:" + json_event_msg);
                                // 관리자 단말기는 major, minor 를 함께 표시
                                String notiText = (admin_device_yn==1) ? t_major+","+t_minor+", "+json_event_msg : json_event_msg;
                                popupNotification(notiText);
                            }
                        } else {
                            // 알수 없는 경우
                            Toast.makeText(getApplicationContext(), "알수 없음 : " + result_code, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), "환경설정 수신 실패1 ", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 서버 실패시
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Only an HTTP failure restores the previous send time, or 0 if there was
                    // none, so the next event can try again. An "error" result or a parse failure
                    // keeps the new time.
                    data_map.put(time_key, old_time+"");
                }

            });
        }
    }
}
