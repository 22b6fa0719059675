/*
 * A plain data holder for one stored GPS fix, with boxed fields, a getter and a setter for each,
 * and constructors that assign their arguments as given with no checks. Every field is a wrapper
 * type, so null marks an unset value. The no-argument and id-only constructors leave every field
 * except id null.
 */
package com.cymetro.wankasportwristlet.sql.greendao;

/**
 * One GPS fix of a sport session (sportId). Route numbers the stretches of a session, so a map
 * does not join points across a pause.
 */
public class GpsPoint {

    private Long id;
    private String sportId;
    private Integer route;
    /**
     * latitude, longitude, altitude and speed are kept exactly as given, with no range or unit
     * check in this class.
     */
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private Double speed;
    /**
     * The same Date object is stored and handed back without a copy, so changing the returned Date
     * changes this point's time.
     */
    private java.util.Date time;

    public GpsPoint() {
    }

    public GpsPoint(Long id) {
        this.id = id;
    }

    public GpsPoint(Long id, String sportId, Integer route, Double latitude, Double longitude, Double altitude, Double speed, java.util.Date time) {
        this.id = id;
        this.sportId = sportId;
        this.route = route;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSportId() {
        return sportId;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public Integer getRoute() {
        return route;
    }

    public void setRoute(Integer route) {
        this.route = route;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public java.util.Date getTime() {
        return time;
    }

    public void setTime(java.util.Date time) {
        this.time = time;
    }

}
