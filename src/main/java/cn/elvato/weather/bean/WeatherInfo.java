/*
 * Holds one city's weather as plain properties: the city code and names, the release time, and
 * today's day and night forecast for sky, temperature, wind direction and wind force. It also
 * holds the sunrise and sunset pair, six lifestyle tips and four weather-code entries. Each setter
 * stores its value unchanged and each getter returns it with no checks. An unset String therefore
 * reads as null, and both boolean flags read as false.
 */
package cn.elvato.weather.bean;

public class WeatherInfo {

    /**
     * Stored as text rather than a number, so comparing two IDs needs equals, not ==.
     */
    private String cityID;    //城市编号 如：101010100
    /**
     * Starts false; setAddCityList and isAddCityList are the only writer and reader of it in this
     * class.
     */
    private boolean isAddCityList;
    private String cityNameEn;       //城市英文名称
    private String cityNameCn;   //城市中文名称
    /**
     * The release time is unparsed text, so ordering or comparing beans by time needs it converted
     * first.
     */
    private String date;           //数据发布时间
    private String faDaytime;  //当天的气温预报，白天天气  格式如：晴
    private String fbNight;        //当天的气温预报， 夜间天气 如：晴
    /**
     * Temperatures keep their unit inside the String, so arithmetic or comparison needs the digits
     * parsed out first; 25℃ has to be reduced to 25.
     */
    private String fcDaytimeTemp;  //当天气温预报，白天气温 如：25℃
    private String fdNightTemp;    //当天气温预报， 晚上气温 如：12℃
    private String feDaytimeWind; //当天气温预报，白天风向 如：北风
    private String ffNightWind;   //当天气温预报，晚上风向 如：北风
    /**
     * Wind force can be a range such as 1-2级 rather than a single number, which is why it is kept
     * as text.
     */
    private String fgDaytimeWindLevel;  //当天气温预报，白天风力 如： 1-2级
    private String fhNightWindlevel; //当天气温预报，夜间风力 如：1-2级
    /**
     * Both times share one String: splitting 05:20|18:47 on the bar gives sunrise 05:20 and sunset
     * 18:47. String.split treats | as a regex metacharacter, so it must be escaped as \\| when
     * splitting.
     */
    private String fiSunRisedown; //日出日落时间 如：05:20|18:47

    //生活指数
    private String ba1DaytimeChange;//白天体感变化Tips
    private String ba2DaytimeLevelSignal;//白天紫外线提示等级与信号
    private String ba3NightChange;//夜晚体感变化Tips
    private String ba4NightLevelSignal;//夜晚紫外线提示等级与信号
    private String ba5DaytimeTempTips;//白天温度tips
    private String ba6NightTempTips;//夜晚温度tips

    //天气描述
    private String bb1DaytimeWt;//白天天气状况code
    private String bb2DaytimeWtTips;//白天天气状况code Tips
    private String bb3NightWt;//夜晚天气状况code
    private String bb4NightWtTips;//夜晚天气状况code Tips

    //自定义字段
    private boolean isDefault;

    
    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public boolean isAddCityList() {
        return isAddCityList;
    }

    public void setAddCityList(boolean isAddCityList) {
        this.isAddCityList = isAddCityList;
    }

    public String getCityNameEn() {
        return cityNameEn;
    }

    public void setCityNameEn(String cityNameEn) {
        this.cityNameEn = cityNameEn;
    }

    public String getCityNameCn() {
        return cityNameCn;
    }

    public void setCityNameCn(String cityNameCn) {
        this.cityNameCn = cityNameCn;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFaDaytime() {
        return faDaytime;
    }

    public void setFaDaytime(String faDaytime) {
        this.faDaytime = faDaytime;
    }

    public String getFbNight() {
        return fbNight;
    }

    public void setFbNight(String fbNight) {
        this.fbNight = fbNight;
    }

    public String getFcDaytimeTemp() {
        return fcDaytimeTemp;
    }

    public void setFcDaytimeTemp(String fcDaytimeTemp) {
        this.fcDaytimeTemp = fcDaytimeTemp;
    }

    public String getFdNightTemp() {
        return fdNightTemp;
    }

    public void setFdNightTemp(String fdNightTemp) {
        this.fdNightTemp = fdNightTemp;
    }

    public String getFeDaytimeWind() {
        return feDaytimeWind;
    }

    public void setFeDaytimeWind(String feDaytimeWind) {
        this.feDaytimeWind = feDaytimeWind;
    }

    public String getFfNightWind() {
        return ffNightWind;
    }

    public void setFfNightWind(String ffNightWind) {
        this.ffNightWind = ffNightWind;
    }

    public String getFgDaytimeWindLevel() {
        return fgDaytimeWindLevel;
    }

    public void setFgDaytimeWindLevel(String fgDaytimeWindLevel) {
        this.fgDaytimeWindLevel = fgDaytimeWindLevel;
    }

    public String getFhNightWindlevel() {
        return fhNightWindlevel;
    }

    public void setFhNightWindlevel(String fhNightWindlevel) {
        this.fhNightWindlevel = fhNightWindlevel;
    }

    public String getFiSunRisedown() {
        return fiSunRisedown;
    }

    public void setFiSunRisedown(String fiSunRisedown) {
        this.fiSunRisedown = fiSunRisedown;
    }

    public String getBa1DaytimeChange() {
        return ba1DaytimeChange;
    }

    public void setBa1DaytimeChange(String ba1DaytimeChange) {
        this.ba1DaytimeChange = ba1DaytimeChange;
    }

    public String getBa2DaytimeLevelSignal() {
        return ba2DaytimeLevelSignal;
    }

    public void setBa2DaytimeLevelSignal(String ba2DaytimeLevelSignal) {
        this.ba2DaytimeLevelSignal = ba2DaytimeLevelSignal;
    }

    public String getBa3NightChange() {
        return ba3NightChange;
    }

    public void setBa3NightChange(String ba3NightChange) {
        this.ba3NightChange = ba3NightChange;
    }

    public String getBa4NightLevelSignal() {
        return ba4NightLevelSignal;
    }

    public void setBa4NightLevelSignal(String ba4NightLevelSignal) {
        this.ba4NightLevelSignal = ba4NightLevelSignal;
    }

    public String getBa5DaytimeTempTips() {
        return ba5DaytimeTempTips;
    }

    public void setBa5DaytimeTempTips(String ba5DaytimeTempTips) {
        this.ba5DaytimeTempTips = ba5DaytimeTempTips;
    }

    public String getBa6NightTempTips() {
        return ba6NightTempTips;
    }

    public void setBa6NightTempTips(String ba6NightTempTips) {
        this.ba6NightTempTips = ba6NightTempTips;
    }

    /**
     * Returns the code exactly as stored; no lookup from code to description text happens in this
     * class.
     */
    public String getBb1DaytimeWt() {
        return bb1DaytimeWt;
    }

    public void setBb1DaytimeWt(String bb1DaytimeWt) {
        this.bb1DaytimeWt = bb1DaytimeWt;
    }

    public String getBb2DaytimeWtTips() {
        return bb2DaytimeWtTips;
    }

    public void setBb2DaytimeWtTips(String bb2DaytimeWtTips) {
        this.bb2DaytimeWtTips = bb2DaytimeWtTips;
    }

    public String getBb3NightWt() {
        return bb3NightWt;
    }

    public void setBb3NightWt(String bb3NightWt) {
        this.bb3NightWt = bb3NightWt;
    }

    public String getBb4NightWtTips() {
        return bb4NightWtTips;
    }

    public void setBb4NightWtTips(String bb4NightWtTips) {
        this.bb4NightWtTips = bb4NightWtTips;
    }

    /**
     * Read through isDefault() and written through setDefault(boolean), the usual boolean naming
     * pair for a property called default.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
    
}
