/*
 * Static helpers for an AMap map view and for AMap search services; the class keeps no state of
 * its own. Some convert or read positions, such as GPS to AMap coordinates or the camera target as
 * the screen centre. Others move the camera or add markers. Two run asynchronous searches whose
 * results reach the caller only through the given listener, from the search callback: reverse
 * geocoding of a point into an address, and a keyword POI search that turns a city name into a
 * point. addMarkerInScreenCenter relies on startGrowAnimation to grow the marker and then show its
 * title.
 */
package com.belmeza.blademap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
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
import com.belmeza.blademap.R;
import com.belmeza.blademap.base.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class MapUtils {

    public interface OnSearchLatLngByCityName{
        void setResult(LatLng latLng);
    }

    /**
     * 手机GPS坐标 展示到高德地图上需要转成高德坐标
     *
     * @param latitudeGPS 手机接收的GPS坐标
     * @param longitudeGPS
     * @return
     */
    public static LatLng convertLatLng(double latitudeGPS, double longitudeGPS){
        LatLng sourceLatLng = new LatLng(latitudeGPS, longitudeGPS);
        // The converter is built on the static App.mContext, so that context must be set before
        // this runs. from(GPS) marks the input as GPS (WGS-84) coordinates, and convert returns
        // the AMap equivalent.
        CoordinateConverter converter = new CoordinateConverter(App.mContext);
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    /**
     * 移动视觉焦点到经纬度
     *
     * @param latLng
     * @param zoomLevel
     * @param mMap
     */
    public static void moveAmapCanvasFocus(LatLng latLng,float zoomLevel, AMap mMap){
        // CameraPosition takes target, zoom, tilt and bearing, so the view is tilted 30 degrees
        // and rotated 30 degrees. moveCamera jumps there without animation.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoomLevel, 30, 30));
        mMap.moveCamera(cameraUpdate);
    }

    /**
     * @Description: 屏幕中心点的经纬度转实际位置
     */
    public interface OnSearchLatLngResultListener{
        void setResult(boolean isFind, String addressDetail);
    }
    /**
     * This is asynchronous, and the listener is called from the geocode callback. A failed search
     * or an empty formatted address reports false with "未知位置".
     */
    public static void searchAddressByLatLng(Context context, LatLng latlng, OnSearchLatLngResultListener mapUtilsListener){
        // Each call makes its own GeocodeSearch and listener, so overlapping calls report to their
        // own callers.
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener()  {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // 1000 is the only result code taken as success. Any other code, or a missing
                // result or address, ends with false and "未知位置".
                if (i != 1000 || regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                    mapUtilsListener.setResult(false, "未知位置");
                    return;
                }
                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                String formatAddress =  regeocodeAddress.getFormatAddress();
                if (TextUtils.isEmpty(formatAddress)) {
                    mapUtilsListener.setResult(false,"未知位置");
                    return;
                }

                String city = regeocodeAddress.getCity();
                String province =  regeocodeAddress.getProvince();
                // City and province names are cut out of the address text. For example,
                // "广东省深圳市南山区X路" with province "广东省" and city "深圳市" becomes "南山区X路".
                String address2 = formatAddress.replace(city, "").replace(province, "");
                mapUtilsListener.setResult(true,address2);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        LatLonPoint latLonPoint = new LatLonPoint(latlng.latitude, latlng.longitude);
        // Search radius is 500 m. GeocodeSearch.AMAP declares that the input is already in AMap
        // coordinates, such as a value from convertLatLng or the camera target.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);

        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 给当前位置添加定位点
     * @param latlng
     * @param context
     * @return
     */
    public static Marker addMarkerMyselfLocation(LatLng latlng, Context context, AMap mMap) {
        Bitmap bMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.navi_map_gps_locked);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        // The anchor (0.5, 0.5) puts the middle of the icon on latlng.
        options.anchor(0.5f,0.5f);
        options.position(latlng);
        options.title("我的位置");
        return mMap.addMarker(options);
    }

    /**
     * 在屏幕中心点添加Marker标记
     * @return
     */
    public static Marker addMarkerInScreenCenter(AMap mMap) {
        LatLng latLngCamera = mMap.getCameraPosition().target;
        // The camera target is turned into its screen pixel so that the marker can be pinned
        // there. A marker positioned by pixels keeps its screen spot while the map pans, so it
        // keeps marking the centre that getSreenCenterLatLng reads.
        Point screenPosition = mMap.getProjection().toScreenLocation(latLngCamera);

        Marker screenMarker = mMap.addMarker(new MarkerOptions().anchor(0.5f,0.5f)
                .title("上车位置")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_up)));

        screenMarker.setPositionByPixels(screenPosition.x,screenPosition.y);
        // The "上车位置" title shows only after the grow animation ends.
        startGrowAnimation(screenMarker);

        return screenMarker;
    }

    /**
     * 清除所有附件在地图上的车
     */
    public static void clearMarkerCarsOnMap(List<SmoothMoveMarker> markersNearbyVehicles) {
        // Each vehicle marker is destroyed before the list is emptied, so both the map overlays
        // and the caller's list are cleared. An empty list is simply cleared.
        for (int i = 0; i < markersNearbyVehicles.size(); i++) {
            SmoothMoveMarker smoothMarker = markersNearbyVehicles.get(i);
            smoothMarker.destroy();
        }
        markersNearbyVehicles.clear();
    }

    /**
     * 给marker添加动画效果
     *
     */
    public static void startGrowAnimation(final Marker screenMarker) {
        // A null marker is ignored, so no animation and no info window.
        if (screenMarker != null) {
            // Scales both axes from 0 to full size, linearly over 1000 ms.
            Animation animation = new ScaleAnimation(0, 1, 0, 1);
            animation.setInterpolator(new LinearInterpolator());
            //整个移动所需要的时间
            animation.setDuration(1000);
            //设置动画
            screenMarker.setAnimation(animation);
            //开始动画
            screenMarker.startAnimation();

            // The end callback shows the info window, so the title appears once the marker has
            // reached full size.
            screenMarker.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {//动画结束时,再展示标签
                    screenMarker.showInfoWindow();
                }
            });
        }
    }

    /**
     * The camera target is the map point at the screen centre.
     */
    public static LatLng getSreenCenterLatLng(AMap mMap) {
        return mMap.getCameraPosition().target;
    }

    public static void searchLatLngByCityName(Context context , String cityName, final OnSearchLatLngByCityName onListener){
        // The keyword is the city name plus "政府", and the same name is the city limit of the
        // query. The top hit is therefore that city's government office, whose point is used for
        // the city.
        String keyWord = cityName + "政府";//搜索该城市的政府所在地
        PoiSearch.Query query = new PoiSearch.Query(keyWord , "", cityName);
        // Page size 1 and page 0 fetch only the top hit.
        query.setPageSize(1);
        query.setPageNum(0);

        PoiSearch poiSearch = new PoiSearch(context,query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // The listener is called only when the code is 1000, the result carries this same
                // query and at least one POI is found. In every other case nothing is reported.
                if (i == 1000) {
                    if (poiResult != null && poiResult.getQuery() != null) {
                        if (poiResult.getQuery().equals(query)) {
                            ArrayList<PoiItem> pois = poiResult.getPois();
                            if(pois != null) {
                                if(pois.size()>0){
                                    Logger.i(pois.get(0).toString());
                                    Logger.i("getCityName=" + pois.get(0).getCityName()
                                            + "---getProvinceName=" + pois.get(0).getProvinceName()
                                            + "---getAdName=" + pois.get(0).getAdName()
                                            + "---describeContents=" + pois.get(0).describeContents());

                                    LatLonPoint latP =  pois.get(0).getLatLonPoint();
                                    // The first POI's LatLonPoint is copied into a map LatLng for
                                    // the listener.
                                    LatLng ll  = new LatLng(latP.getLatitude(),latP.getLongitude());
                                    onListener.setResult(ll);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
            }
        });
        // The search runs asynchronously, and the method returns before any result arrives.
        poiSearch.searchPOIAsyn();
    }
}
