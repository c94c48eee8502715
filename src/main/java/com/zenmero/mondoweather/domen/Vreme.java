/*
 * Jackson binds the weather service's JSON answer onto these plain beans through their getters and
 * setters. The property names must match the JSON keys exactly, underscores included. Data holds
 * the two lists, and each CurrentCondition and each Weather day keeps its values as strings, so
 * whoever reads them parses the temperatures and codes.
 */
package com.zenmero.mondoweather.domen;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The weather service's answer: data.current_condition[] (temp_C, weatherCode) and data.weather[],
 * one entry per day (tempMaxC, tempMinC, weatherCode). Fields the screens do not read are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Vreme {

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Each nested class carries its own ignoreUnknown, since the annotation on Vreme applies to
	 * Vreme alone and not to the objects inside it.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data {
		/**
		 * Null when the answer has no current_condition key, because Jackson leaves an absent
		 * property unset rather than giving an empty list; the same holds for weather.
		 */
		private List<CurrentCondition> current_condition;
		private List<Weather> weather;

		public List<CurrentCondition> getCurrent_condition() {
			return current_condition;
		}

		public void setCurrent_condition(List<CurrentCondition> current_condition) {
			this.current_condition = current_condition;
		}

		public List<Weather> getWeather() {
			return weather;
		}

		public void setWeather(List<Weather> weather) {
			this.weather = weather;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class CurrentCondition {
		/**
		 * Text as bound; a reader that needs a number must parse it and handle text that is not
		 * numeric.
		 */
		private String temp_C;
		private String weatherCode;

		public String getTemp_C() {
			return temp_C;
		}

		public void setTemp_C(String temp_C) {
			this.temp_C = temp_C;
		}

		public String getWeatherCode() {
			return weatherCode;
		}

		public void setWeatherCode(String weatherCode) {
			this.weatherCode = weatherCode;
		}
	}

	/** One day of the forecast. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Weather {
		private String tempMaxC;
		private String tempMinC;
		private String weatherCode;

		public String getTempMaxC() {
			return tempMaxC;
		}

		public void setTempMaxC(String tempMaxC) {
			this.tempMaxC = tempMaxC;
		}

		public String getTempMinC() {
			return tempMinC;
		}

		public void setTempMinC(String tempMinC) {
			this.tempMinC = tempMinC;
		}

		public String getWeatherCode() {
			return weatherCode;
		}

		public void setWeatherCode(String weatherCode) {
			this.weatherCode = weatherCode;
		}
	}
}
