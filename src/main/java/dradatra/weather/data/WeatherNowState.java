/*
 * Turns current-conditions text into a numeric weather type by running exact matches and keyword
 * tests in a fixed order. WeatherIcon's current-weather lookup turns this type into an icon slot.
 */
package dradatra.weather.data;

import dradatra.weather.data.constant.WeatherType;

class WeatherNowState {

    // 이 클래스는 인스턴스화할 수 없다.
    private WeatherNowState() {
        throw new AssertionError();
    }

    @WeatherType
    static int getType(String state) {
        // Null or unrecognised text yields 1, the few-clouds type. Sleet is tested before exact
        // rain and snow, so any text containing both 비 and 눈, such as "비/눈", gives 7 rather than 4
        // or 5. Overcast here needs an exact match, unlike the hourly and weekly matchers.
        int type = 1;
        if(state != null) {
            if("맑음".equals(state)) {
                type = 0;
            } else if(state.contains("구름") && state.contains("조금")) {
                type = 1;
            } else if(state.contains("구름") && state.contains("많음")) {
                type = 2;
            } else if("흐림".equals(state)) {
                type = 3;
            } else if("연무".equals(state)) {
                type = 11;
            } else if("박무".equals(state)) {
                type = 12;
            } else if("진눈개비".equals(state) || (state.contains("비") && state.contains("눈"))) {
                type = 7;
            } else if("소나기".equals(state)) {
                type = 6;
            } else if("비".equals(state)) {
                type = 4;
            } else if("눈".equals(state)) {
                type = 5;
            } else if("천둥번개".equals(state)) {
                type = 8;
            } else if("안개".equals(state)) {
                type = 9;
            } else if("황사".equals(state)) {
                type = 10;
            }
        }
        return type;
    }

}
