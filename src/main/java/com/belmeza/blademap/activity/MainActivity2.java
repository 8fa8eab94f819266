/*
 * Shows a map for booking a car: it tracks the user's position, lets the user choose pick-up and
 * drop-off points, sends calling requests over a socket, and reacts to server replies delivered as
 * EventBus events. onCreate wires the views, map, geocoder and location client, then asks for
 * permissions; only the grant callback starts location updates. Each successful fix in
 * onLocationChanged places or moves the own-location marker and calls initData, which logs in or
 * asks for nearby vehicles. When the camera stops moving, the screen centre is reverse geocoded
 * into the pick-up text. Choosing a drop-off draws route markers, sets isCallingCarsStart and
 * opens a confirmation dialog. restoreCallState undoes that when a call ends or is cancelled.
 */
package com.belmeza.blademap.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationClientOption.AMapLocationProtocol;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belmeza.blademap.App;
import com.belmeza.blademap.Constant;
import com.belmeza.blademap.R;
import com.belmeza.blademap.base.permission.PerUtils;
import com.belmeza.blademap.base.permission.PerimissionsCallback;
import com.belmeza.blademap.base.permission.PermissionEnum;
import com.belmeza.blademap.base.permission.PermissionManager;
import com.belmeza.blademap.base.utils.Logger;
import com.belmeza.blademap.base.utils.ScreenUtils;
import com.belmeza.blademap.base.utils.SensorEventHelper;
import com.belmeza.blademap.base.utils.SharedPrefUtils;
import com.belmeza.blademap.base.utils.ToastUtils;
import com.belmeza.blademap.dialog.CustomCallingLodingDialog;
import com.belmeza.blademap.dialog.CustomCarsOnlineDialog;
import com.belmeza.blademap.dialog.CustomToast;
import com.belmeza.blademap.dialog.EnsureCallingDialog;
import com.belmeza.blademap.dialog.ProgressDialogHelper;
import com.belmeza.blademap.dialog.SelectPointDialog;
import com.belmeza.blademap.dialog.ShowCancelOrderDialog;
import com.belmeza.blademap.dialog.ShowDialogFastCallingTip;
import com.belmeza.blademap.dialog.ShowDialogNormal;
import com.belmeza.blademap.dialog.UpdateDialog;
import com.belmeza.blademap.entity.CallOrderCancelEntity;
import com.belmeza.blademap.entity.CallVehiclesEntity;
import com.belmeza.blademap.entity.ClientStateEntity;
import com.belmeza.blademap.entity.EnsureCallingDataEntity;
import com.belmeza.blademap.entity.ErrMsgEntity;
import com.belmeza.blademap.entity.LoginResponEntity;
import com.belmeza.blademap.entity.NearbyVehiclesEntity;
import com.belmeza.blademap.entity.NearbyVehiclesUpdataEntity;
import com.belmeza.blademap.entity.NetErr;
import com.belmeza.blademap.entity.SearchPointResultEntity;
import com.belmeza.blademap.entity.VehicleStatusEntity;
import com.belmeza.blademap.network.NetUtils;
import com.belmeza.blademap.network.SocketRequest;
import com.belmeza.blademap.utils.TimerUtils;
import com.belmeza.blademap.weigth.citypicker.CityPickerActivity;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * The activity is itself the map's location source, the camera, marker and info-window listener,
 * and the info-window adapter, all registered in getMapDefaultOption. It is also the geocode
 * listener, registered in initGaocoderSearch and SearchLatLng, so every map and geocoder callback
 * below runs on this instance.
 */
public class MainActivity2 extends FragmentActivity implements LocationSource,
        AMapLocationListener, AMap.OnCameraChangeListener,
        AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener,
        AMap.InfoWindowAdapter, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * The latest successful fix. It stays null until the first fix, which is how onLocationChanged
     * tells a first fix from a later one. Each later fix replaces it, and onDestroy resets it so
     * that a new instance places its own-location marker again.
     */
    public static LatLng myFristLocation;
    /**
     * Written with the camera target each time a camera move finishes, just before the
     * nearby-vehicle request for that change is sent.
     */
    public static LatLng sceernCenterLatLng;
    /**
     * Set only from the first fix in this activity; later fixes leave it unchanged.
     */
    public static LatLng mySearchNearbyLatLng;
    /**
     * True after a login reply with code 0, after error code 4, or when initData finds no
     * welcome-screen flag. Exiting or a failed login sets it back to false.
     */
    public static volatile boolean isLogin = false;
    private View ll_holdon;
    private TextView tv_car_num2, tv_title, tv_decr, tv_tel2;
    private View ll_nav_scan_download, ll_nav_recode, ll_nav_settings, ll_nav_updata, ll_nav_service_center, ll_nav_exit;
    private ImageView iv_fastcalling;
    private View ll_address, fl_ensure_view;

    private ImageView iv_mine;
    private ImageView iv_refresh;
    private ImageView iv_myLocation;
    private TextView tv_city;
    private TextView tv_name;
    private TextView tv_car_num;

    private DrawerLayout drawer;
    private CoordinatorLayout right;
    private NavigationView left;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    private String locationName;

    private AMap mMap;
    private float defaultScaleZoom = 15f;

    private SensorEventHelper mSensorHelper;
    private Marker screenMarker;
    /**
     * In this activity it is only written to the log when a new vehicle list arrives.
     */
    public static byte defNearbyVehicleScale = 1;
    /**
     * One smooth-move marker per vehicle in the latest list. Each marker's title holds the car
     * number, and that title is the key used to find the marker for position updates and for
     * opening a driver's info window.
     */
    private List<SmoothMoveMarker> markersNearbyVehicles = new ArrayList<>();
    /**
     * The latest vehicle list. A NearbyVehiclesEntity event replaces it; position updates change
     * its entries in place. render and onMarkerClick read it to tell car markers from other
     * markers.
     */
    private List<NearbyVehiclesEntity> nearbyVehiclesEntities = new ArrayList<>();
    /**
     * The refresh button reads this flag; while it is true a tap only shows a toast and sends no
     * request.
     */
    public static boolean isLockRefresh = false;

    /**
     * True from moveShowLatLngBounds until restoreCallState. While true, camera moves neither show
     * the loading info window nor reverse geocode, so the chosen pick-up text is kept, and the
     * my-location button only recentres the map.
     */
    private boolean isCallingCarsStart = false;
    private View ll_pick_up, ll_drop_off;
    private TextView tv_startLocation, tv_endLocation;
    /**
     * The setters below also copy these strings into the two address text views, so they can only
     * be called after initView.
     */
    private String pick_up_point, drop_off_point;
    /**
     * Created together in moveShowLatLngBounds and destroyed together in restoreCallState.
     */
    private Marker pickUpMarker, dropOutMarker;

    /**
     * pickUpLatLng can come from the selection dialog, the my-location button, a city search or,
     * as a fallback, the screen centre. dropOffLatLng is non-null only between a drop-off choice
     * and the next restoreCallState.
     */
    private LatLng pickUpLatLng, dropOffLatLng;
    private LatLng mySecondLocation;


    /**
     * These views belong to the most recently inflated info window, which render assigns. They
     * stay null until the first info window is shown, which is why the info-window helpers check
     * them first.
     */
    private ImageView im_phone;
    private ImageView iv_info_pregress;
    private TextView tv_info_msg;
    /**
     * True from the first drawer slide event until the drawer closes. While true, touches on the
     * content view are passed to the navigation view.
     */
    private boolean isDrawer = false;
    /**
     * Set when the drop-off dialog opens and cleared when that dialog is cancelled or the call
     * state is restored.
     */
    public static boolean isDropUp = false;
    /**
     * Set when the own-location marker or a car marker is clicked, and cleared by a click on any
     * other marker. While true, the info-window helper methods do nothing, so camera moves don't
     * replace the car or own-location text.
     */
    private boolean isCarMaker = false;

    /**
     * Location fixes arrive every 5 seconds, so this flag keeps repeated failures from opening a
     * new error dialog each time. It is cleared by the dialog's button or by the next successful
     * fix.
     */
    private boolean isShowErrDialog = false;
    /**
     * The city shown in the city label. The pick-up dialog receives this value, while the drop-off
     * dialog receives locationName.
     */
    public String currCity;

    public String getDrop_off_point() {
        return drop_off_point;
    }

    public void setDrop_off_point(String drop_off_point) {
        this.drop_off_point = drop_off_point;
        tv_endLocation.setText(drop_off_point);
    }

    public String getPick_up_point() {

        return pick_up_point;
    }

    public void setPick_up_point(String pick_up_point) {
        this.pick_up_point = pick_up_point;
        tv_startLocation.setText(pick_up_point);
    }

    private Fragment mapFragment;

    /**
     * The order of steps matters. Views must exist before the listeners refer to them, the
     * fragment must be looked up before setUpMapIfNeeded reads it, and the map must exist before
     * initMap registers callbacks on it. The location client is created before checkPermissions
     * because the grant callback calls startLocation on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so that onEvent can receive server replies; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.main);
        initView();
        initFragment();
        setUpMapIfNeeded();
        initMap();

        initGaocoderSearch();
        initLocation();
        checkPermissions();
        initListener();
    }

    private GeocodeSearch geocoderSearch;

    /**
     * SearchLatLng creates the geocoder again if this field is ever null.
     */
    private void initGaocoderSearch() {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * Attaches every click, touch and drawer handler. It relies on initView having filled all the
     * view fields.
     */
    private void initListener() {
        iv_fastcalling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialogFastCallingTip.getInstance().show(MainActivity2.this, new ShowDialogFastCallingTip.OnClickPositiveListener() {
                    @Override
                    public void onClick() {
                    }
                });
            }
        });
        tv_car_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the online-vehicles dialog with the list from the most recent vehicle
                // event.
                CustomCarsOnlineDialog.getInstance().show(MainActivity2.this, nearbyVehiclesEntities);
            }
        });
        ll_nav_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity2.this, SettingsActivity.class);
                startActivity(intent);
            }
        });
        ll_nav_scan_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity2.this, DownloadByCordActivity.class);
                startActivity(intent);
            }
        });
        ll_nav_recode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity2.this, HistoryOrderQueryActivity.class);
                startActivity(intent);
            }
        });
        ll_nav_updata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a progress dialog while the update check started below runs.
                ProgressDialogHelper.showCanCancel(MainActivity2.this, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                UpdateDialog.checkUpdate(MainActivity2.this, 2);
            }
        });
        ll_nav_service_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity2.this, ServiceContralActiivty.class);
                startActivity(intent);
            }
        });
        ll_nav_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit works only while connected. The exit command is sent before the socket is
                // destroyed so that it goes out on the open connection. After that, location is
                // stopped and the login screen replaces this one.
                if (App.isConnect) {
                    isLogin = false;
                    SocketRequest.getInstance().sendMsg(Constant.CMD_EXITE, null);
                    locationClient.onDestroy();
                    SocketRequest.getInstance().destroySocket();
                    Intent intent = new Intent(MainActivity2.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    CustomToast.show(MainActivity2.this, "\u8fde\u7f51\u9519\u8bef,\u8bf7\u68c0\u67e5\u7f51\u7edc");
                }
            }
        });
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the refresh is not locked, it starts the refresh timer, shows a progress
                // dialog and asks for vehicles again. The vehicle, error or network-error event
                // that follows dismisses the dialog.
                if (!isLockRefresh) {
                    TimerUtils.getInstance().delayedExecuteRefresh();
                    ProgressDialogHelper.showCanCancel(MainActivity2.this, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                    NetUtils.getNearbyVehiclesRequstByRefresh();
                } else {
                    CustomToast.show(MainActivity2.this, "\u64cd\u4f5c\u9891\u7e41\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }
            }
        });
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city picker opens only once a fix has supplied a city name. It runs under
                // request code 1, which onActivityResult handles.
                if (!TextUtils.isEmpty(locationName)) {
                    Intent intent = new Intent(MainActivity2.this, CityPickerActivity.class);
                    intent.putExtra("city", locationName);
                    startActivityForResult(intent, 1);
                }
            }
        });
        iv_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        // While the drawer is moving, touches on the content are forwarded to the navigation view
        right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isDrawer)
                    return left.dispatchTouchEvent(motionEvent);
                else
                    return false;

            }
        });
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Each slide event lays the content view out starting at the drawer's right edge
                // and one display width wide, so the content moves along with the drawer. For
                // example, with the drawer edge at 300 px on a 1080 by 1920 display, the content
                // spans 300 to 1380 horizontally and 0 to 1920 vertically.
                isDrawer = true;
                WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                right.layout(left.getRight(), 0, left.getRight() + display.getWidth(), display.getHeight());
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isDrawer = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        ll_pick_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the point dialog in pick-up mode (mode 1) around the current screen
                // centre. On OK, the chosen name and coordinates become the pick-up point and the
                // map recentres on it.
                SelectPointDialog.getInstance().show(MainActivity2.this, getSreenCenterLatLng(), 1, currCity, new SelectPointDialog.OnCustomDialogResultListener() {
                    @Override
                    public void onOk(SearchPointResultEntity s) {
                        setPick_up_point(s.getAddressSimpeName());
                        pickUpLatLng = s.getAddressLatLng();
                        moveAmapCanvasFocus(pickUpLatLng);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling puts the located city back into the city label, which the
                        // dialog may have changed.
                        tv_city.setText(locationName);
                    }
                });
            }
        });
        ll_drop_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the dialog opens, so the flag is already true while the drop-off is
                // being chosen.
                isDropUp = true;
                SelectPointDialog.getInstance().show(MainActivity2.this, getSreenCenterLatLng(), 2, locationName, new SelectPointDialog.OnCustomDialogResultListener() {
                    @Override
                    public void onOk(SearchPointResultEntity s) {
                        setDrop_off_point(s.getAddressSimpeName());
                        dropOffLatLng = s.getAddressLatLng();
                        // If no pick-up point was chosen yet, the screen centre is used, which is
                        // where the centre marker sits.
                        if (pickUpLatLng == null) {
                            pickUpLatLng = getSreenCenterLatLng();
                        }
                        // The centre marker is removed so that only the start and end markers mark
                        // the route while the call is being set up.
                        if (screenMarker != null) {
                            screenMarker.destroy();
                        }
                        // This sets isCallingCarsStart and draws both markers before the
                        // confirmation dialog reads the two points.
                        moveShowLatLngBounds(pickUpLatLng, dropOffLatLng);
                        showEnsureCallingDialog();
                    }

                    @Override
                    public void onCancel() {
                        isDropUp = false;
                        tv_city.setText(locationName);
                    }
                });
            }
        });
        iv_myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a call is in progress, the button only recentres on the user's position.
                // Otherwise it also makes that position the pick-up point and resets the city
                // label. Before the first fix it does nothing.
                if (isCallingCarsStart) {
                    moveAmapCanvasFocus(myFristLocation);
                } else {
                    if (myFristLocation != null) {
                        pickUpLatLng = myFristLocation;
                        moveAmapCanvasFocus(pickUpLatLng);
                        currCity = locationName;
                        tv_city.setText(currCity);
                    }
                }
            }
        });
    }


    /**
     * Builds the confirmation from the current names and coordinates. It is called only after the
     * drop-off dialog has set both coordinates. On OK while connected, it sends the calling
     * command with both coordinate pairs and a message made from two fixed strings and the two
     * point names, then shows the loading dialog. The outcome arrives in onEvent as a
     * CallVehiclesEntity, ErrMsgEntity or cancel event.
     */
    private void showEnsureCallingDialog() {
        EnsureCallingDataEntity ensureCalling = new EnsureCallingDataEntity(getPick_up_point(), getDrop_off_point(), pickUpLatLng, dropOffLatLng);
        EnsureCallingDialog.getInstance().show(MainActivity2.this, ensureCalling, ll_address, fl_ensure_view, new EnsureCallingDialog.OnEnsureCallingListener() {
            @Override
            public void onOk() {
                if (App.isConnect) {
                    String msg = "\u4ece" + getPick_up_point() + "\u5230" + getDrop_off_point();

                    Bundle bundle = new Bundle();
                    bundle.putDouble("startLatitude", pickUpLatLng.latitude);
                    bundle.putDouble("startLongitude", pickUpLatLng.longitude);
                    bundle.putDouble("endLatitude", dropOffLatLng.latitude);
                    bundle.putDouble("endLongitude", dropOffLatLng.longitude);
                    bundle.putString("msg", msg);
                    SocketRequest.getInstance().sendMsg(Constant.CMD_CALLING_VEHICLE, bundle);
                    CustomCallingLodingDialog.getInstance().show(MainActivity2.this, getPick_up_point(), getDrop_off_point(), ll_address, new CustomCallingLodingDialog.OnCancleCallingListener() {
                        @Override
                        public void onCancel() {
                            // The progress dialog can't be cancelled. It stays up until onEvent
                            // receives the cancel confirmation or an error and dismisses it.
                            ProgressDialogHelper.showNoCancel(MainActivity2.this);
                            SocketRequest.getInstance().sendMsg(Constant.CMD_CANCEL_CALLING_VEHICLE, null);
                        }
                    });
                } else {
                    CustomToast.show(MainActivity2.this, "\u8fde\u7f51\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc");
                }
            }

            @Override
            public void onCancel() {
                // Closing the confirmation without calling puts the map back into pick-up mode.
                restoreCallState();
            }
        });
    }

    /**
     * Reverses what the drop-off selection set up: shows the address panel, clears both calling
     * flags and the drop-off, removes the route markers that exist, and recentres on the pick-up
     * point, if one was chosen, before replacing the centre marker. Several server events call
     * this as well as the cancel button.
     */
    private void restoreCallState() {
        // The address panel is handed to the confirmation and loading dialogs; here it is shown
        // again with the scale-and-fade-in animation.
        AnimationSet anim = (AnimationSet) AnimationUtils.loadAnimation(MainActivity2.this, R.anim.dialog_scale_fade_in);
        ll_address.setVisibility(View.VISIBLE);
        ll_address.startAnimation(anim);

        isCallingCarsStart = false;
        isDropUp = false;
        setDrop_off_point("");
        if (dropOutMarker != null) dropOutMarker.destroy();
        if (pickUpMarker != null) pickUpMarker.destroy();
        dropOffLatLng = null;
        tv_city.setText(locationName);

        // The camera must be recentred before the centre marker is added, because
        // addMarkerInScreenCenter places the marker at the camera target.
        if (pickUpLatLng != null) moveAmapCanvasFocus(pickUpLatLng);
        if (screenMarker != null) screenMarker.destroy();
        addMarkerInScreenCenter();
        // The grow animation also opens the info window when it ends; this call opens it at once.
        screenMarker.showInfoWindow();
    }

    /**
     * Looks up every view used elsewhere. The name label shows the stored user name, or a fixed
     * placeholder string when the stored name is empty.
     */
    private void initView() {
        ll_holdon = findViewById(R.id.ll_holdon);
        tv_car_num2 = (TextView) findViewById(R.id.tv_car_num2);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_decr = (TextView) findViewById(R.id.tv_decr);
        tv_tel2 = (TextView) findViewById(R.id.tv_tel2);

        ll_nav_scan_download = findViewById(R.id.ll_nav_scan_download);
        ll_nav_recode = findViewById(R.id.ll_nav_recode);
        ll_nav_settings = findViewById(R.id.ll_nav_settings);
        iv_fastcalling = (ImageView) findViewById(R.id.iv_fastcalling);
        ll_nav_updata = findViewById(R.id.ll_nav_updata);
        ll_nav_service_center = findViewById(R.id.ll_nav_service_center);
        ll_nav_exit = findViewById(R.id.ll_nav_exit);

        ll_address = findViewById(R.id.ll_address);
        fl_ensure_view = findViewById(R.id.fl_ensure_view);
        iv_mine = (ImageView) findViewById(R.id.iv_mine);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_car_num = (TextView) findViewById(R.id.tv_car_num);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        left = (NavigationView) findViewById(R.id.nav_view);

        right = (CoordinatorLayout) findViewById(R.id.right);
        ll_pick_up = findViewById(R.id.ll_pick_up);
        ll_drop_off = findViewById(R.id.ll_drop_off);
        tv_startLocation = (TextView) findViewById(R.id.tv_startLocation);
        tv_endLocation = (TextView) findViewById(R.id.tv_endLocation);
        iv_myLocation = (ImageView) findViewById(R.id.iv_myLocation);
        String name = SharedPrefUtils.getString("SP_USERNAME");
        if (name.length() == 0) {
            tv_name.setText("\u672a\u767b\u5f55");
        } else {
            tv_name.setText(name);
        }
    }

    private void initFragment() {
        mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /**
     * Asks for storage and coarse-location access. If the user grants them, the update check runs
     * and location updates start. If any are denied, PermissionDenied explains why they are
     * needed. The system result comes back through onRequestPermissionsResult, which hands it to
     * PermissionManager.
     */
    private void checkPermissions() {
        PermissionManager.with(this)
                .tag(1000)
                .permission(PermissionEnum.READ_EXTERNAL_STORAGE,
                        PermissionEnum.ACCESS_COARSE_LOCATION)
                .callback(new PerimissionsCallback() {
                    @Override
                    public void onGranted(ArrayList<PermissionEnum> grantedList) {
                        UpdateDialog.checkUpdate(MainActivity2.this, 1);
                        startLocation();
                    }


                    @Override
                    public void onDenied(ArrayList<PermissionEnum> deniedList) {
                        PermissionDenied(deniedList);
                    }
                })
                .checkAsk();
    }

    /**
     * Runs after every successful fix. When the welcome-screen flag is absent and the user isn't
     * logged in, it marks the user logged in and requests vehicles once; later fixes then take the
     * first branch and do nothing. When started from the welcome screen and not yet logged in, it
     * auto-logs in with the stored name and password, or returns to the login screen if either one
     * is empty. An already logged-in user causes no action.
     */
    private void initData() {
        if (getIntent().getBooleanExtra("From_welComeActivity", false) || isLogin) {
            if (!isLogin) {
                Log.i("xxs", "\u521d\u59cb\u83b7\u53d6\u6570\u636einitData() --isLogin = false--LoginActivity.autoLogin()");
                if (getIntent().getBooleanExtra("From_welComeActivity", false)) {
                    ProgressDialogHelper.showNoCancel(MainActivity2.this);
                    String name = SharedPrefUtils.getString("SP_USERNAME");
                    String pwd = SharedPrefUtils.getString("SP_PWD");
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd))
                        LoginActivity.autoLogin();
                    else {
                        isLogin = false;
                        CustomToast.show(this, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
                        SocketRequest.getInstance().destroySocket();
                        Intent intent = new Intent(MainActivity2.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } else {
            Log.i("xxs", "\u521d\u59cb\u83b7\u53d6\u6570\u636einitData() --isLogin = false");
            isLogin = true;
            NetUtils.getNearbyVehiclesRequst();
        }
    }

    /**
     * EventBus delivers every posted object here on the main thread, and the branches dispatch on
     * its runtime type. Login replies with code 0 count as success and trigger a vehicle request;
     * any other code sends the user to the login screen. Error codes 4, 6, 7 and 8 each get their
     * own handling. Any other error code only dismisses the progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object eventBase) {
        if (eventBase instanceof LoginResponEntity) {
            LoginResponEntity loginRespon = (LoginResponEntity) eventBase;
            if (loginRespon.getMsg_code() == 0) {
                isLogin = true;
                NetUtils.getNearbyVehiclesRequst();
            } else {
                isLogin = false;
                CustomToast.show(MainActivity2.this, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
                SocketRequest.getInstance().destroySocket();
                Intent intent = new Intent(MainActivity2.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            if (eventBase instanceof ErrMsgEntity) {
                ProgressDialogHelper.dismiss();
                ErrMsgEntity errMsgEntity = (ErrMsgEntity) eventBase;
                switch (errMsgEntity.getErrCode()) {
                    // Code 4 is handled exactly like a successful login.
                    case 4:
                        isLogin = true;
                        NetUtils.getNearbyVehiclesRequst();
                        break;
                    // Code 6 closes every loading dialog, returns the map to pick-up mode and
                    // offers to cancel the earlier order. That offer sends the same cancel command
                    // as the loading dialog.
                    case 6:
                        CustomToast.show(this, "\u4e0a\u4e2a\u8ba2\u5355\u672a\u5b8c\u6210");
                        CustomCallingLodingDialog.getInstance().allDismiss();
                        restoreCallState();
                        ShowCancelOrderDialog.getInstance().show(this, new ShowCancelOrderDialog.OnClickPositiveListener() {
                            @Override
                            public void onClick() {
                                ProgressDialogHelper.showCanCancel(MainActivity2.this, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                                SocketRequest.getInstance().sendMsg(Constant.CMD_CANCEL_CALLING_VEHICLE, null);
                            }
                        });
                        break;
                    case 7:
                        CustomToast.show(this, "\u53d6\u6d88\u5931\u8d25");
                        break;
                    // Code 8 closes the loading dialog and returns the map to pick-up mode.
                    case 8:
                        CustomToast.show(this, "\u5468\u56f4\u6ca1\u6709\u8f66");
                        CustomCallingLodingDialog.getInstance().dismiss();
                        restoreCallState();
                        break;
                }
            }
            if (eventBase instanceof NetErr) {
                ProgressDialogHelper.dismiss();
                NetErr netErr = (NetErr) eventBase;
                CustomToast.show(MainActivity2.this, netErr.getErr_msg());
            }
            // Status 1 closes every loading dialog. Status 2 shows the waiting panel without
            // driver details if it isn't already visible, then updates its texts. Status 3 updates
            // the texts and fades the panel out.
            if (eventBase instanceof VehicleStatusEntity) {
                VehicleStatusEntity vehicleStatusEntity = (VehicleStatusEntity) eventBase;
                if (vehicleStatusEntity.getCode() == 1) {
                    CustomCallingLodingDialog.getInstance().allDismiss();
                }
                if (vehicleStatusEntity.getCode() == 2) {
                    if (ll_holdon.getVisibility() != View.VISIBLE)
                        ShowHoldOnView(null);
                    CustomToast.show(this, "\u4e0a\u8f66");
                    tv_title.setText("\u53f8\u673a\u63a5\u5230");
                    tv_decr.setText("\u4e0a\u8f66");
                }
                if (vehicleStatusEntity.getCode() == 3) {
                    CustomToast.show(this, "\u5230\u8fbe\u76ee\u7684\u5730");
                    tv_title.setText("\u5230\u8fbe\u76ee\u7684\u5730");
                    tv_decr.setText("\u4e0b\u8f66");
                    AnimationSet anim = (AnimationSet) AnimationUtils.loadAnimation(MainActivity2.this, R.anim.dialog_scale_fade_out);
                    // setAnimation only attaches the fade-out; the listener hides the panel when
                    // that animation ends.
                    ll_holdon.setAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ll_holdon.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
            // State 1 restores the map, shows the waiting panel with the driver's details, and
            // opens the info window of every car marker whose title matches the driver's car
            // number.
            if (eventBase instanceof ClientStateEntity) {
                ClientStateEntity clientStateEntity = (ClientStateEntity) eventBase;
                if (clientStateEntity.getState() == 1) {
                    restoreCallState();
                    ShowHoldOnView(clientStateEntity);
                    for (int i = 0; i < markersNearbyVehicles.size(); i++) {
                        if (markersNearbyVehicles.get(i).getMarker().getTitle().equals(clientStateEntity.getVehiclesEntity().getCarNumber())) {
                            markersNearbyVehicles.get(i).getMarker().showInfoWindow();
                        }
                    }
                }
            }
            if (eventBase instanceof CallVehiclesEntity) {
                CustomToast.show(this, "\u53f8\u673a\u5df2\u62a2\u5355");
                CallVehiclesEntity callVehiclesEntity = (CallVehiclesEntity) eventBase;
                CustomCallingLodingDialog.getInstance().ok(this, callVehiclesEntity);
            }
            if (eventBase instanceof CallOrderCancelEntity) {
                ProgressDialogHelper.dismiss();
                CustomToast.show(this, "\u53d6\u6d88\u53eb\u8f66\u6210\u529f");
                CustomCallingLodingDialog.getInstance().allDismiss();
                restoreCallState();
            }
            // The old markers are destroyed before the list is cleared, so they leave the map
            // instead of being orphaned. One marker is then added per vehicle, the label shows the
            // count in parentheses (for example, 3 for three vehicles), and the next timed refresh
            // is scheduled.
            if (eventBase instanceof NearbyVehiclesEntity) {
                ProgressDialogHelper.dismiss();
                NearbyVehiclesEntity vehiclesEntity = (NearbyVehiclesEntity) eventBase;
                nearbyVehiclesEntities = vehiclesEntity.getNearbyVehiclesEntities();
                for (int i = 0; i < markersNearbyVehicles.size(); i++) {
                    markersNearbyVehicles.get(i).destroy();
                }
                markersNearbyVehicles.clear();
                for (int i = 0; i < nearbyVehiclesEntities.size(); i++) {
                    markerCarsOnMap(nearbyVehiclesEntities.get(i));
                }
                Log.i("xxx", "\u6536\u7d22\u9644\u8fd1\u8f66\u8f86\u8303\u56f4=" + defNearbyVehicleScale);
                tv_car_num.setText("\u8f66\u8f86(" + nearbyVehiclesEntities.size() + ")");
                TimerUtils.getInstance().delayedExecuteRefreshVehicles();
            }
            // The update is matched by SN against the stored list. The stored position and heading
            // change, and the matching marker moves. Handling stops at the first match, and an SN
            // that matches no vehicle is ignored.
            if (eventBase instanceof NearbyVehiclesUpdataEntity) {
                NearbyVehiclesUpdataEntity nearbyVehiclesUpdataEntity = (NearbyVehiclesUpdataEntity) eventBase;
                if (nearbyVehiclesEntities != null) {
                    for (int i = 0; i < nearbyVehiclesEntities.size(); i++) {
                        if (nearbyVehiclesUpdataEntity.getSN().equals(nearbyVehiclesEntities.get(i).getSN())) {
                            nearbyVehiclesEntities.get(i).setLatitude(nearbyVehiclesUpdataEntity.getLatitude());
                            nearbyVehiclesEntities.get(i).setLongitude(nearbyVehiclesUpdataEntity.getLongitude());
                            nearbyVehiclesEntities.get(i).setOrientation(nearbyVehiclesUpdataEntity.getOrientation());
                            moveSmoothMarkers(nearbyVehiclesEntities.get(i));
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * A null entity clears the driver number and phone fields; this happens when status 2 arrives
     * while the panel is hidden. Otherwise the fields are filled from the entity's vehicle.
     */
    private void ShowHoldOnView(ClientStateEntity clientStateEntity) {
        CustomToast.show(this, "\u5019\u8f66");
        tv_title.setText("\u53f8\u673a\u63a5\u5355");
        tv_decr.setText("\u5019\u8f66");
        if (clientStateEntity == null) {
            tv_car_num2.setText("");
            tv_tel2.setText("");
        } else {
            tv_car_num2.setText("\u53f8\u673a\u4fe1\u606f:" + clientStateEntity.getVehiclesEntity().getCarNumber());
            tv_tel2.setText("\u53f8\u673a\u7535\u8bdd:" + clientStateEntity.getVehiclesEntity().getTelPhone());
        }
        AnimationSet anim = (AnimationSet) AnimationUtils.loadAnimation(MainActivity2.this, R.anim.dialog_scale_fade_in);
        ll_holdon.setVisibility(View.VISIBLE);
        ll_holdon.startAnimation(anim);
    }

    // Car markers are matched by their title, which holds the car number.
    private void moveSmoothMarkers(NearbyVehiclesEntity nearbyVehiclesEntity) {
        for (int i = 0; i < markersNearbyVehicles.size(); i++) {
            SmoothMoveMarker smoothMarker = markersNearbyVehicles.get(i);
            if (smoothMarker.getMarker().getTitle().equals(nearbyVehiclesEntity.getCarNumber())) {
                LatLng position = smoothMarker.getPosition();
                List<LatLng> points = new ArrayList<LatLng>();
                points.add(position);
                points.add(nearbyVehiclesEntity.getLatLng());
                smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.ic_car));
                smoothMarker.setRotate(nearbyVehiclesEntity.getOrientation());
                smoothMarker.setPoints(points);
                smoothMarker.getMarker().setTitle(nearbyVehiclesEntity.getCarNumber());
                smoothMarker.setTotalDuration(3);
                smoothMarker.startSmoothMove();
                break;
            }
        }
    }

    /**
     * The path repeats the same point twice and the duration is 0, so the marker appears at the
     * vehicle's position with its heading and doesn't travel. The car number is stored as the
     * title for later matching.
     */
    private void markerCarsOnMap(NearbyVehiclesEntity nearbyVehiclesEntity) {
        SmoothMoveMarker smoothMarker = new SmoothMoveMarker(mMap);
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(nearbyVehiclesEntity.getLatLng());
        points.add(nearbyVehiclesEntity.getLatLng());
        smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.ic_car));
        smoothMarker.setRotate(nearbyVehiclesEntity.getOrientation());
        smoothMarker.setPoints(points);
        smoothMarker.getMarker().setTitle(nearbyVehiclesEntity.getCarNumber());
        smoothMarker.setTotalDuration(0);
        markersNearbyVehicles.add(smoothMarker);
        smoothMarker.startSmoothMove();
    }

    /**
     * Joins the denied permissions' display names with commas and no trailing comma, so two
     * denials give "A,B". The dialog can't be cancelled, and both of its buttons finish the
     * activity; the positive one first opens this app's system settings page.
     */
    private void PermissionDenied(ArrayList<PermissionEnum> permissionsDenied) {

        StringBuilder msgCN = new StringBuilder();
        for (int i = 0; i < permissionsDenied.size(); i++) {
            if (i == permissionsDenied.size() - 1) {
                msgCN.append(permissionsDenied.get(i).getName_cn());
            } else {
                msgCN.append(permissionsDenied.get(i).getName_cn() + ",");
            }
        }

        if (AccessController.getContext() != null) {
            String msg = String.format(getString(R.string.permission_explain), msgCN.toString());
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity2.this).setMessage(msg).setCancelable(false).setPositiveButton(R.string.dialog_setting,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PerUtils.openApplicationSettings(MainActivity2.this, R.class.getPackage().getName());
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancle,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    ToastUtils.show("\u8bf7\u6253\u5f00\u6743\u9650");
                                }
                            }).create();
            alertDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handleResult(requestCode, permissions, grantResults);
    }

    /**
     * Gets the map again if it is still null and registers the sensor listener each time the
     * activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
    }

    @Override
    protected void onPause() {
        // onResume registers the sensor listener again.
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
        }
        super.onPause();
    }

    /**
     * Clears the static first-fix position, stops receiving events, destroys the location client
     * and detaches the sensor helper from its marker before releasing it.
     */
    @Override
    protected void onDestroy() {
        myFristLocation = null;
        EventBus.getDefault().unregister(this);
        destroyLocation();
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        super.onDestroy();
    }

    /**
     * With the interval set in getDefaultOption, this runs about every 5 seconds. A non-zero error
     * code shows its detail in a single dialog. On success, the city is stored. A first fix places
     * the own-location marker; a later fix moves it. For example, fix A marks A, and fix B then
     * moves the marker to B and makes B the current position. Each success also calls initData.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        Log.i("xxx\u5b9a\u4f4d\u7ed3\u679c", "onLocationChanged()");
        if (location != null) {
            StringBuffer sb = new StringBuffer();
            if (location.getErrorCode() != 0) {
                sb.append(location.getLocationDetail());
                String result = sb.toString();
                if (!isShowErrDialog) {
                    isShowErrDialog = true;

                    ShowDialogNormal.getInstance().show(this, "\u5b9a\u4f4d\u5931\u8d25", result, new ShowDialogNormal.OnClickPositiveListener() {
                        @Override
                        public void onClick() {
                            isShowErrDialog = false;
                        }
                    });
                }
            } else {
                isShowErrDialog = false;
                ShowDialogNormal.getInstance().dismiss();
                locationName = location.getCity();
                String result = sb.toString();
                Logger.i("\u5b9a\u4f4d\u7ed3\u679c", result);
                if (myFristLocation == null) {
                    currCity = location.getCity();
                    tv_city.setText(currCity);
                    myFristLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    mySearchNearbyLatLng = myFristLocation;
                    doMarkMyFristLocation(myFristLocation);
                } else {
                    mySecondLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    doMoveMyLocation(myFristLocation, mySecondLocation);
                    myFristLocation = mySecondLocation;
                }
                initData();
            }
        } else {
            Logger.i("\u5b9a\u4f4d\u5931\u8d25");
        }
    }

    /**
     * Needs mSensorHelper, which initMap creates, so onCreate must have run. The own-location
     * marker is handed to the sensor helper before the camera moves to it.
     */
    private void doMarkMyFristLocation(LatLng myFristLocation) {

        mSensorHelper.setCurrentMarker(getLocationMarker(myFristLocation));
        moveAmapCanvasFocus(myFristLocation);
        // The pick-up marker is added once the camera has settled on the new position
        Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).map(new Func1<Long, Object>() {
            @Override
            public Object call(Long aLong) {
                addMarkerInScreenCenter();
                return null;
            }
        }).subscribe();

    }

    /**
     * Takes the camera target and converts it to screen pixels. The marker is anchored at its own
     * centre, so its middle stays on that point, and it grows in through startGrowAnimation.
     */
    private void addMarkerInScreenCenter() {
        LatLng latLng = mMap.getCameraPosition().target;
        Point screenPosition = mMap.getProjection().toScreenLocation(latLng);
        screenMarker = mMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .title("\u4e0a\u8f66\u4f4d\u7f6e")
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_car_up)));
        // Pinned to screen pixels so it stays in the centre while the map moves
        screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
        startGrowAnimation();
    }

    /**
     * Scales the centre marker from 0 to 1 on both axes over 1000 ms at a constant rate, then
     * opens its info window when the animation ends.
     */
    private void startGrowAnimation() {

        if (screenMarker != null) {
            com.amap.api.maps.model.animation.Animation animation = new ScaleAnimation(0, 1, 0, 1);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(1000);
            screenMarker.setAnimation(animation);
            screenMarker.startAnimation();
            screenMarker.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    showInfoWindow(screenMarker);
                }
            });
        }

    }

    private void showInfoWindow(Marker screenMarker) {
        screenMarker.showInfoWindow();
    }


    /**
     * Moves the camera at once without animation to zoom 15, with tilt and bearing 0, so any
     * rotation or tilt is cleared.
     */
    private void moveAmapCanvasFocus(LatLng latLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, defaultScaleZoom, 0, 0));
        mMap.moveCamera(cameraUpdate);
    }

    /**
     * The title set here is the same fixed string that doMoveMyLocation and onMarkerClick compare
     * against to find this marker.
     */
    private Marker getLocationMarker(LatLng latlng) {
        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.navi_map_gps_locked);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        options.anchor(0.5f, 0.5f);
        options.position(latlng);
        options.title("\u6211\u7684\u4f4d\u7f6e");
        return mMap.addMarker(options);
    }

    /**
     * Looks only among markers in the visible area for the one with the own-location title, moves
     * it to the new point and hands it to the sensor helper again. If that marker is off screen,
     * it is not found and stays where it was.
     */
    private void doMoveMyLocation(LatLng start, LatLng end) {
        Logger.i("\u5b9a\u4f4d\u7126\u70b9\u79fb\u52a8:doMoveMyLocation");
        List<Marker> crruScreenAllMarkers = mMap.getMapScreenMarkers();
        Logger.i("\u5c4f\u5e55\u6240\u6709marker\uff1a" + crruScreenAllMarkers.size());
        for (int i = 0; i < crruScreenAllMarkers.size(); i++) {
            if ("\u6211\u7684\u4f4d\u7f6e".equals(crruScreenAllMarkers.get(i).getTitle())) {
                Logger.i("\u79fb\u52a8\u6211\u7684\u4f4d\u7f6e");
                Marker myLocationMarker = crruScreenAllMarkers.get(i);
                myLocationMarker.setPosition(end);
                mSensorHelper.setCurrentMarker(myLocationMarker);
                break;
            }
        }
    }


    private void initMap() {

        getMapDefaultOption();
        mSensorHelper = new SensorEventHelper(this);
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
    }

    /**
     * Does nothing while the map is null. Otherwise it hides the scale control, sets the zoom
     * control position and registers this activity for every map callback.
     */
    private void getMapDefaultOption() {
        if (mMap != null) {
            mMap.getUiSettings().setScaleControlsEnabled(false);
            mMap.getUiSettings().setZoomPosition(1);
            mMap.setLocationSource(this);
            mMap.setOnCameraChangeListener(this);
            mMap.setOnMapLoadedListener(this);
            mMap.setOnMarkerClickListener(this);
            mMap.setOnInfoWindowClickListener(this);
            mMap.setInfoWindowAdapter(this);
        }
    }

    /**
     * The client holds the application context, and the option is kept in a field so that
     * startLocation can apply it again.
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationOption = getDefaultOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(this);
    }

    /**
     * Continuous high-accuracy fixes every 5000 ms with a 10000 ms network timeout, not GPS-first.
     * Address lookup is on, which onLocationChanged needs for its city name. The protocol setter
     * is static and so affects every location client in the process.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
        mOption.setGpsFirst(false);
        mOption.setHttpTimeOut(10000);
        mOption.setInterval(5000);
        mOption.setNeedAddress(true);
        mOption.setOnceLocation(false);
        mOption.setOnceLocationLatest(false);
        AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTP);
        mOption.setSensorEnable(false);
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(true);
        return mOption;
    }


    /**
     * Called from onCreate and onResume; it gets the map from the fragment only while mMap is
     * still null.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMap = ((SupportMapFragment) mapFragment).getMap();
        }
    }

    /**
     * Applies the stored option again before starting, so a client created by activate uses the
     * same settings.
     */
    private void startLocation() {
        Log.i("xxx\u5f00\u59cb\u5b9a\u4f4d", "startLocation()");
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    private void stopLocation() {
        locationClient.stopLocation();
    }

    /**
     * Nulls both fields so that activate can tell that a new client is needed.
     */
    private void destroyLocation() {
        if (null != locationClient) {
            Log.i("xxx\u9500\u6bc1\u5b9a\u4f4d", "destroyLocation()");
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * The map calls this when it activates its location source. A client is created and started
     * only if the previous one was destroyed. The listener argument is not kept, so fixes still
     * arrive only at onLocationChanged.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        if (locationClient == null) {
            initLocation();
            startLocation();
        }
    }


    @Override
    public void deactivate() {
        destroyLocation();
    }


    /**
     * Inflates a new custom window for each marker shown, and render points the info-window fields
     * at this new view.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindowView = getLayoutInflater().inflate(R.layout.amap_custom_info_window, null);
        render(marker, infoWindowView);
        return infoWindowView;
    }

    /**
     * Swaps the spinner for the text in the current info window, unless a car or own-location
     * marker was the last one clicked.
     */
    private void showInfoWindowMsg(String msg) {
        if (!isCarMaker) {
            if (im_phone != null) {
                im_phone.setVisibility(View.GONE);
            }
            if (tv_info_msg != null) {
                if (iv_info_pregress.getVisibility() != View.GONE)
                    iv_info_pregress.setVisibility(View.GONE);
                if (tv_info_msg.getVisibility() != View.VISIBLE)
                    tv_info_msg.setVisibility(View.VISIBLE);
                tv_info_msg.setText(msg);
            }
        }
    }

    private AnimationDrawable upLoadAnin;

    /**
     * Swaps the text for the spinner and restarts its frame animation, stopping any earlier one
     * first. The cast requires the spinner view's background to be an AnimationDrawable.
     */
    private void showInfoWindowUpLoad() {
        if (!isCarMaker) {
            if (im_phone != null) {
                im_phone.setVisibility(View.GONE);
            }
            if (tv_info_msg != null) {
                if (tv_info_msg.getVisibility() != View.GONE)
                    tv_info_msg.setVisibility(View.GONE);
                if (iv_info_pregress.getVisibility() != View.VISIBLE)
                    iv_info_pregress.setVisibility(View.VISIBLE);
                if (upLoadAnin != null) {
                    upLoadAnin.stop();
                }
                upLoadAnin = (AnimationDrawable) iv_info_pregress.getBackground();
                upLoadAnin.start();
            }
        }
    }

    private void dismissInfoWindowUpLoad() {
        if (!isCarMaker) {
            if (im_phone != null) {
                im_phone.setVisibility(View.GONE);
            }
            if (upLoadAnin != null && upLoadAnin.isRunning())
                upLoadAnin.stop();
        }
    }

    /**
     * Sets a default text. If the marker's title equals a vehicle's car number, it shows that
     * number instead, hides the spinner, and shows a phone button that opens the dialer with the
     * driver's number without placing the call.
     */
    private void render(Marker marker, View infoWindowView) {
        im_phone = (ImageView) infoWindowView.findViewById(R.id.im_phone);

        tv_info_msg = (TextView) infoWindowView.findViewById(R.id.tv_info_msg);
        tv_info_msg.setText("\u5f53\u524d\u4f4d\u7f6e");
        iv_info_pregress = (ImageView) infoWindowView.findViewById(R.id.iv_info_pregress);

        for (final NearbyVehiclesEntity bean : nearbyVehiclesEntities) {
            if (marker.getTitle().equals(bean.getCarNumber())) {
                tv_info_msg.setText(bean.getCarNumber());
                iv_info_pregress.setVisibility(View.GONE);
                im_phone.setVisibility(View.VISIBLE);
                im_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + bean.getTelPhone());
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        View infoWindowView = getLayoutInflater().inflate(R.layout.amap_custom_info_window, null);
        render(marker, infoWindowView);
        return null;
    }

    /**
     * Called during camera movement; it shows the loading spinner in the info window unless a call
     * is in progress.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (!isCallingCarsStart) {
            showInfoWindowUpLoad();
        }
    }


    /**
     * Runs once the camera settles. It stores the new centre, asks for vehicles around it, and,
     * outside a call, starts the reverse geocoding that becomes the pick-up text in
     * onRegeocodeSearched.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        sceernCenterLatLng = getSreenCenterLatLng();
        NetUtils.getNearbyVehiclesRequstByChange();
        if (!isCallingCarsStart) {
            SearchLatLng(sceernCenterLatLng);
        }
    }

    /**
     * The centre marker is pinned to the screen pixel of this camera target, so this is also the
     * point that marker shows.
     */
    private LatLng getSreenCenterLatLng() {
        return mMap.getCameraPosition().target;
    }

    // Reverse geocodes the point within 500 m using the AMap coordinate system
    private void SearchLatLng(LatLng latLng) {
        if (geocoderSearch == null) {
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
        }
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Logger.i("onInfoWindowClick(Marker marker)");
    }


    @Override
    public void onMapLoaded() {
        Logger.i("onMapLoaded()");
    }

    /**
     * The loop checks the own-location title on each pass, so with an empty vehicle list that
     * marker falls through to the final branch. Returning true tells the map the click is handled,
     * so each branch opens the info window itself. Only the final branch clears isCarMaker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.i("xxx", "onMarkerClick");
        if (nearbyVehiclesEntities != null) {
            for (final NearbyVehiclesEntity bean : nearbyVehiclesEntities) {
                if (marker.getTitle().equals("\u6211\u7684\u4f4d\u7f6e")) {
                    isCarMaker = true;
                    tv_info_msg.setText("\u6211\u7684\u4f4d\u7f6e");
                    marker.showInfoWindow();
                    return true;
                }
                if (marker.getTitle().equals(bean.getCarNumber())) {
                    isCarMaker = true;
                    tv_info_msg.setText(bean.getCarNumber());
                    iv_info_pregress.setVisibility(View.GONE);
                    im_phone.setVisibility(View.VISIBLE);
                    im_phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + bean.getTelPhone());
                            intent.setData(data);
                            startActivity(intent);
                        }
                    });
                    marker.showInfoWindow();
                    return true;

                }
            }
        }
        tv_info_msg.setText("\u4ece\u8fd9\u51fa\u53d1");
        marker.showInfoWindow();
        isCarMaker = false;
        return true;
    }


    /**
     * A null result is ignored and rCode is not checked. An empty formatted address puts a fixed
     * fallback text into the pick-up field. Otherwise the city and province names are removed: if
     * the address is P + C + D, with P the province and C the city, the pick-up text becomes D,
     * and the info window switches from the spinner to its text.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if (regeocodeResult != null) {
            RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
            String address = "";
            String formatAddress = regeocodeAddress.getFormatAddress();
            if (TextUtils.isEmpty(formatAddress)) {
                address = "\u672a\u77e5\u4f4d\u7f6e\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9";
                setPick_up_point(address);
            } else {
                String city = regeocodeAddress.getCity();
                String province = regeocodeAddress.getProvince();
                // City and province are stripped to keep the address short
                address = formatAddress.replace(city, "").replace(province, "");
                setPick_up_point(address);
                dismissInfoWindowUpLoad();
                showInfoWindowMsg("\u4ece\u8fd9\u51fa\u53d1");
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        Logger.i("onGeocodeSearched");
    }

    /**
     * Sets the calling flag first, so the camera moves that follow don't reverse geocode over the
     * chosen pick-up. It then adds a start marker at ll1 and an end marker at ll2 and fits the
     * camera around both.
     */
    public void moveShowLatLngBounds(LatLng ll1, LatLng ll2) {
        isCallingCarsStart = true;

        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_car_start);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        options.position(ll1);
        options.title("\u6211\u7684\u4e0a\u8f66\u4f4d\u7f6e");
        pickUpMarker = mMap.addMarker(options);

        Bitmap bMap2 = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_car_end);
        BitmapDescriptor des2 = BitmapDescriptorFactory.fromBitmap(bMap2);
        MarkerOptions options2 = new MarkerOptions();
        options2.icon(des2);
        options2.position(ll2);
        options2.title("\u6211\u7684\u4e0b\u8f66\u4f4d\u7f6e");
        dropOutMarker = mMap.addMarker(options2);

        List<LatLng> latLngs = new ArrayList<>();
        latLngs.add(ll1);
        latLngs.add(ll2);
        moveAmapCanvasBounds(latLngs);
    }

    /**
     * Starts a zoom to 17, then an animation to the bounds of all the given points, padded by a
     * quarter of the screen height; a 1920 px screen gives 480 px of padding. The list must hold
     * at least one point for the bounds to build.
     */
    public void moveAmapCanvasBounds(List<LatLng> latLngs) {
        mMap.animateCamera(CameraUpdateFactory.zoomTo(17));
        LatLngBounds.Builder newbounds = new LatLngBounds.Builder();
        for (int i = 0; i < latLngs.size(); i++) {
            newbounds.include(latLngs.get(i));
        }
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(newbounds.build(), ScreenUtils.getScreenHeight(this) / 4));
    }


    /**
     * The time of the back press that showed the exit toast; 0 until the first such press.
     */
    private long durCurrentTime = 0;

    /**
     * An open drawer is closed first. Otherwise a second press within 2000 ms finishes the
     * activity. With a first press at 10000 ms, a press at 11500 ms exits, but one at 12500 ms
     * shows the toast again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - durCurrentTime) >= 2000) {
                ToastUtils.show("\u518d\u6309\u4e00\u6b21\u8fd4\u56de\u9000\u51fa");
                durCurrentTime = currentTime;
            } else {
                finish();
            }
        }
    }

    /**
     * With result code 1, request code 1 (the city picker) sets both city fields and centres the
     * map on the chosen city through a place search. Request code 2 only updates the label and
     * passes the city to the point-selection dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("xxxonActivityResult", "requestCode=" + requestCode + "---resultCode=" + resultCode);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    currCity = data.getStringExtra("city");
                    locationName = currCity;
                    tv_city.setText(currCity);
                    getLatLngByCityName(currCity);
                }
                break;
            case 2:
                if (resultCode == 1) {
                    currCity = data.getStringExtra("city");
                    tv_city.setText(currCity);
                    SelectPointDialog.getInstance().setCityName(this, currCity);
                }
                break;
        }
    }

    /**
     * The query is kept in a field so that the search callback can ignore results that belong to
     * an earlier query.
     */
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private List<PoiItem> poiItems;

    /**
     * Searches within the city for its name followed by a fixed suffix, asking for one result on
     * the first page. The first place found becomes the pick-up point and the map centre. Only
     * rcode 1000 is handled, and a result is used only if it answers the latest query and contains
     * at least one place.
     */
    private void getLatLngByCityName(String CityName) {
        query = new PoiSearch.Query(CityName + "\u653f\u5e9c", "", CityName);
        query.setPageSize(1);
        query.setPageNum(0);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rcode) {
                if (rcode == 1000) {
                    if (result != null && result.getQuery() != null) {
                        if (result.getQuery().equals(query)) {
                            ArrayList<PoiItem> poiItems = result.getPois();
                            if (poiItems != null && poiItems.size() > 0) {
                                Logger.i(poiItems.get(0).toString());
                                Logger.i("getCityName=" + poiItems.get(0).getCityName() +
                                        "---getProvinceName=" + poiItems.get(0).getProvinceName() +
                                        "---getAdName=" + poiItems.get(0).getAdName() +
                                        "---describeContents=" + poiItems.get(0).describeContents());
                                LatLonPoint latP = poiItems.get(0).getLatLonPoint();
                                LatLng ll = new LatLng(latP.getLatitude(), latP.getLongitude());
                                pickUpLatLng = ll;
                                moveAmapCanvasFocus(ll);
                            }
                        }
                    }

                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }
}
