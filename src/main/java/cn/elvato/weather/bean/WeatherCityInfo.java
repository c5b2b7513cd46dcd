/*
 * Carries the city description of one weather reply as plain fields. Only the id, the two names
 * and the report time have getters; the other setters store values that this class never reads
 * back. Every field except id is a string, so coordinates, elevation and codes keep the reply's
 * text and are not parsed or checked here.
 */
package cn.elvato.weather.bean;

/**
 * City block ("cf") of a weather reply, filled by WeatherQueryManage.parseWtCityinfoJsonData.
 */
public class WeatherCityInfo {

    /**
     * The only numeric field; it stays 0 until setId is called, so 0 means not set.
     */
    private int id;    //城市编号 如：101010100
    private String nameEN;    //城市英文名称
    private String nameCN;    //城市中文名称
    private String parentCityEN;    //上级城市英文名称
    private String parentCityCN;    //上级城市中文名称
    private String stateEN;    //省份英文名称
    private String stateCN;    //省份中文名称
    private String countryEN;    //国家英文名称
    private String countryCN;    //国家中文名称
    private String level;    //城市级别
    private String areaCode;    //区号
    private String postCode;    //邮编
    /**
     * Longitude, latitude and elevation stay as text, so any arithmetic on them must parse them
     * first and handle a missing or malformed value.
     */
    private String longitude;    //经度
    private String latitude;    //纬度
    private String elevation;    //海拔
    private String radar;    //雷达站
    /**
     * Returned unchanged by getReportTime, and null if setReportTime was never called.
     */
    private String reportTime;    //数据发布时间

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNameEN() {
        return nameEN;
    }

    public void setNameEN(String nameEN) {
        this.nameEN = nameEN;
    }

    public String getNameCN() {
        return nameCN;
    }

    public void setNameCN(String nameCN) {
        this.nameCN = nameCN;
    }

    public void setParentCityEN(String parentCityEN) {
        this.parentCityEN = parentCityEN;
    }

    public void setParentCityCN(String parentCityCN) {
        this.parentCityCN = parentCityCN;
    }

    public void setStateEN(String stateEN) {
        this.stateEN = stateEN;
    }

    public void setStateCN(String stateCN) {
        this.stateCN = stateCN;
    }

    public void setCountryEN(String countryEN) {
        this.countryEN = countryEN;
    }

    public void setCountryCN(String countryCN) {
        this.countryCN = countryCN;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setElevation(String elevation) {
        this.elevation = elevation;
    }

    public void setRadar(String radar) {
        this.radar = radar;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }
}
