/*
 * Pairs a city's display name with the pinyin initial it is grouped by; both are plain strings
 * that the reader of the city database fills in.
 */
package cn.elvato.weather.search;

/**
 * One city row of the city database: the name shown and the pinyin initial it is grouped by.
 */
public class SearchCityBean {

    private String cityName;    //城市中文名称
    private String firstName;    //拼音首字母

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
