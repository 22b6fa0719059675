/*
 * Location sample holding latitude, longitude, accuracy, speed and a route number, with static
 * helpers that convert lists to and from Baidu LatLng in order.
 */
package com.cymetro.wankasportwristlet.activity.gps;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PointData {
	public static List<LatLng> pointData2LatLngList(List<PointData> list){
		List<LatLng> out = new ArrayList<LatLng>();
		for(PointData point : list){
			out.add(point.getLatLan());
		}
		return out;
	}

	/**
	 * Points built from LatLng get 0 accuracy, speed and route, so a round trip loses these
	 * values.
	 */
	public static List<PointData> LatLngList2PointData(List<LatLng> list){
		List<PointData> out = new ArrayList<PointData>();
		for(LatLng ll : list){
			out.add(new PointData(ll.latitude, ll.longitude, 0, 0, 0));
		}
		return out;
	}

	private double lat;
	private double lng;
	private double accuracy;
	private double speed;
	private int route;

	public PointData(double lat, double lng, double accuracy, double speed, int route){
		this.lat = lat;
		this.lng = lng;
		this.accuracy = accuracy;
		this.speed = speed;
		this.route = route;
	}

	/**
	 * A new LatLng is built on each call; later setter calls do not change one already returned.
	 */
	public LatLng getLatLan(){
		return new LatLng(lat, lng);
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public int getRoute() {
		return route;
	}

	public void setRoute(int route) {
		this.route = route;
	}
}
