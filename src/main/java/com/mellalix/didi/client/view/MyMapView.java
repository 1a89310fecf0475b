package com.mellalix.didi.client.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyMapView extends MapView {

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private PointF start = new PointF();
	private boolean isMove =false;
	
	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
        // Every branch still passes the event to MapView, so panning and zooming are unaffected.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {  
        case MotionEvent.ACTION_DOWN:// 主点按下  
			BDMapFragment.hideSoftinput(getContext());
			start.set(event.getX(), event.getY());  
			return super.onTouchEvent(event);  
        case MotionEvent.ACTION_MOVE://移动      
            // Only a single-finger move counts as a drag; pinches leave isMove unset.
            if ((event.getX() - start.x) != 0 || (event.getY() - start.y) != 0) {  
            	if( event.getPointerCount() ==1){// 单点按屏触发
            		isMove=true;
            	}
            }  
            return super.onTouchEvent(event);  
        case MotionEvent.ACTION_UP:// 主点松开  
            // After a drag, POIs are requested for the map point under the fixed pixel from
            // BDMapFragment (x = mapCenterW, y = mapCenterH); the flag is cleared so plain taps do not request.
            if (isMove) { 
            	GeoPoint g = this.getProjection().fromPixels(BDMapFragment.mapCenterW,BDMapFragment.mapCenterH);
            	BDMapFragment.getPoiList(g);//按地图中心点获取POI列表
            	isMove=false;
            }  
            return super.onTouchEvent(event);  
            
        default:  
            return super.onTouchEvent(event);  
        }  
	} 
}
