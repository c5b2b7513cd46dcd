/*
 * Maps weather and temperature-change text to display resources. A weather description is matched
 * by substring against the app's string resources in a fixed order to pick a customized background
 * drawable, a default background id, or a city-list icon. Temperature-change text is parsed into a
 * direction (up, down or none), and warning text is parsed into a color level.
 * getTempUpDownColorSignal combines the night and daytime direction and level into one label,
 * using getTempLevelColorRes for the color word. All methods are static, keep no state beyond
 * constants, and read every keyword through the passed Context.
 */
package cn.elvato.weather.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.elvato.weather.R;
import cn.elvato.weather.activity.SetBackgroundActivity;

public class WTResUtils {

	/**
	 * Direction codes returned by getTempUpDown and read by getTempUpdownResIcon and
	 * getTempLevelColorRes; NON marks missing or non-numeric input.
	 */
	public static final int TEMPERATURE_CHANGED_UP = 1;
	public static final int TEMPERATURE_CHANGED_DOWN = 0;	
	public static final int TEMPERATURE_CHANGED_NON = -1;
	
	/**
	 * Warning levels produced by getTempLevel, where NON means no recognized color text.
	 * getTempLevelColorRes also matches LEVEL_0, giving it the same text as LEVEL_1, but
	 * getTempLevel never returns it.
	 */
	private static final int TEMPERATURE_LEVEL_NON = -1;
	private static final int TEMPERATURE_LEVEL_0 = 0;
	private static final int TEMPERATURE_LEVEL_1 = 1;
	private static final int TEMPERATURE_LEVEL_2 = 2;
	private static final int TEMPERATURE_LEVEL_3 = 3;
	
	private static final String TAG = WTResUtils.class.getSimpleName();

	/**
	 * 
	 * @param context
	 * @param wtSignal
	 * @return			customize weather background image drawable
	 */
	public static Drawable getWtCustomizeBgImg(Context context, String wtSignal){
		// Stays null when the signal is null or contains none of the keywords, so callers receive
		// a null drawable in those cases.
		Drawable bgDrawable = null;
		if (wtSignal != null) {
			OnsiteLog.d(TAG, "getWtCustomizeBgImg entry weatherInfo = " + wtSignal);
			// Branches are tested in order and the first contained keyword wins. Rainstorm is
			// tested before rain and snowstorm before snow, so if the shorter text occurs inside
			// the longer one, the stronger weather is still chosen; keep that order when adding
			// entries.
			if (wtSignal.contains(context.getString(R.string.wt_sunny))) {
				bgDrawable = SetBackgroundActivity
						.getCustomizeBgImg(SetBackgroundActivity.ENUM_SUNNY);
			} else if (wtSignal.contains(context.getString(R.string.wt_cloudy))) {
				bgDrawable = SetBackgroundActivity
						.getCustomizeBgImg(SetBackgroundActivity.ENUM_CLOUDY);
			} else if (wtSignal.contains(context.getString(R.string.wt_overcast))) {
				bgDrawable = SetBackgroundActivity
						.getCustomizeBgImg(SetBackgroundActivity.ENUM_OVERCASE);
			} else if (wtSignal.contains(context.getString(R.string.wt_rainstorm))) {
				bgDrawable = SetBackgroundActivity
						.getCustomizeBgImg(SetBackgroundActivity.ENUM_RAINSTORM);
			} else if (wtSignal.contains(context.getString(R.string.wt_rain))) {
				bgDrawable = SetBackgroundActivity
						.getCustomizeBgImg(SetBackgroundActivity.ENUM_RAIN);
			} else if (wtSignal.contains(context.getString(R.string.wt_snowstorm))) {
				bgDrawable = SetBackgroundActivity
						.getCustomizeBgImg(SetBackgroundActivity.ENUM_SNOWSTORM);
			} else if (wtSignal.contains(context.getString(R.string.wt_snow))) {
				bgDrawable = SetBackgroundActivity
						.getCustomizeBgImg(SetBackgroundActivity.ENUM_SNOW);
			} else if (wtSignal.contains(context.getString(R.string.wt_fog))) {
				// Fog, haze, blowing dust and dust all share the haze background.
				bgDrawable = SetBackgroundActivity
						.getCustomizeBgImg(SetBackgroundActivity.ENUM_HAZE);
			} else if (wtSignal.contains(context.getString(R.string.wt_haze))) {
				bgDrawable = SetBackgroundActivity
						.getCustomizeBgImg(SetBackgroundActivity.ENUM_HAZE);
			} else if (wtSignal.contains(context.getString(R.string.wt_blowingdust))) {
				bgDrawable = SetBackgroundActivity
						.getCustomizeBgImg(SetBackgroundActivity.ENUM_HAZE);
			} else if (wtSignal.contains(context.getString(R.string.wt_dust_simple))) {
				bgDrawable = SetBackgroundActivity
						.getCustomizeBgImg(SetBackgroundActivity.ENUM_HAZE);
			} 
		}
		
		return bgDrawable;
	}
	
	/**
	 * 
	 * @param context
	 * @param wtSignal
	 * @return			default weather background image resource id
	 */
	public static int getWtDefaultBgImgs(Context context, String wtSignal){
		// Starts at the sunny image, so a null or unmatched signal still yields a real resource id
		// rather than 0.
		int BackgroundImage = R.drawable.bg_sunny;
		
		if (wtSignal != null) {
			OnsiteLog.d(TAG, "getWtDefaultBgImg entry weatherInfo = " + wtSignal);
			// Uses the same keyword order as getWtCustomizeBgImg, so one signal selects the same
			// weather category for both the default and the customized background.
			if (wtSignal.contains(context.getString(R.string.wt_sunny))) {
				BackgroundImage = R.drawable.bg_sunny;
			} 
			else if (wtSignal.contains(context.getString(R.string.wt_cloudy))) {
				BackgroundImage = R.drawable.bg_cloud;
			} 
			else if (wtSignal.contains(context.getString(R.string.wt_overcast))) {
				BackgroundImage = R.drawable.bg_cloudy;
			} 
			else if (wtSignal.contains(context.getString(R.string.wt_rainstorm))) {
				BackgroundImage = R.drawable.bg_rainstorm;
			} 
			else if (wtSignal.contains(context.getString(R.string.wt_rain))) {
				BackgroundImage = R.drawable.bg_rain;
			} 
			else if (wtSignal.contains(context.getString(R.string.wt_snowstorm))) {
				BackgroundImage = R.drawable.bg_snowstorm;
			}
			else if (wtSignal.contains(context.getString(R.string.wt_snow))) {
				BackgroundImage = R.drawable.bg_snow;
			}
			else if (wtSignal.contains(context.getString(R.string.wt_fog))) {
				BackgroundImage = R.drawable.bg_haze;
			}
			else if (wtSignal.contains(context.getString(R.string.wt_haze))) {
			    BackgroundImage = R.drawable.bg_haze;
			}
			else if (wtSignal.contains(context.getString(R.string.wt_blowingdust))) {
			    BackgroundImage = R.drawable.bg_haze;
			}
			else if (wtSignal.contains(context.getString(R.string.wt_dust_simple))) {
			    BackgroundImage = R.drawable.bg_haze;
			}
		}
		return BackgroundImage;
	}
	
	/**
	 * 
	 * @param context
	 * @param tempLevelSignal
	 * @return				1: yellow level; 2: orange level; 3: red level; -1: no special light. 
	 */
	public static int getTempLevel(Context context, String tempLevelSignal) {
		// Result codes are 1 for yellow, 2 for orange, 3 for red, and NON when the text is null,
		// empty or has none of those colors.
		int re = TEMPERATURE_LEVEL_NON;		
		OnsiteLog.d(TAG, "getTempLevel = " + tempLevelSignal);
		if (tempLevelSignal == null || "".equals(tempLevelSignal)) {
			OnsiteLog.d(TAG, "getTempLevel data is null or exception return ");
			return re;// data is null or exception return
		} else if (tempLevelSignal.contains(context.getString(R.string.yellow))) {
			re = TEMPERATURE_LEVEL_1;
		} else if (tempLevelSignal.contains(context.getString(R.string.orange))) {
			re = TEMPERATURE_LEVEL_2;
		} else if (tempLevelSignal.contains(context.getString(R.string.red))) {
			re = TEMPERATURE_LEVEL_3;
		} else {
			OnsiteLog.d(TAG, "getTempLevel data < 3 ");
			return re;// data < 3
		}
		return re;
	}
	
	/**
	 * 
	 * @param temperature
	 * @return	0: down; 1: up; -1: no data or not a number.
	 */
	public static int getTempUpDown(String temperature) {
		int result = TEMPERATURE_CHANGED_NON;
		OnsiteLog.d(TAG, "getTempUpDown start ====");
		// Null or empty input returns NON without attempting a parse.
		if (temperature == null || "".equals(temperature)) {
			return result;// if no data return
		}
		try {
			// The value is trimmed before parsing, so " 3 " gives 3 and "-2" gives -2 (down). Text
			// such as "3.5" throws NumberFormatException, which is caught below and leaves NON.
			int temper = Integer.parseInt(temperature.trim());
			OnsiteLog.d(TAG, "getTempUpDown temper = " + temper);
			// Zero counts as down: "0" parses to 0, fails temper > 0, and returns
			// TEMPERATURE_CHANGED_DOWN.
			if (temper > 0) {
				OnsiteLog.d(TAG, "getTempUpDown > 0");
				result = TEMPERATURE_CHANGED_UP;
			} else {
				OnsiteLog.d(TAG, "getTempUpDown < 0");
				result = TEMPERATURE_CHANGED_DOWN;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 
	 * @param upDown	0: down; 1: up.
	 * @return
	 */
	public static int getTempUpdownResIcon(int upDown){
		// Only 0 selects the down icon; 1, and also -1 for no data, select the up icon, so a NON
		// direction passed here shows the up icon.
		return upDown == TEMPERATURE_CHANGED_DOWN?R.drawable.citylist_down:R.drawable.citylist_up;
	}
	
	/**
	 *	
	 * @param context
	 * @param nightTempChanged
	 * @param daytimeTempChanged
	 * @param nightLevelSignal
	 * @param daytimeLevelSignal
	 * @return
	 */
	public static String getTempUpDownColorSignal(Context context,
			String nightTempChanged, String daytimeTempChanged,
			String nightLevelSignal, String daytimeLevelSignal) {
		// Three possible outcomes: null when the inputs are absent, "" when they give nothing to
		// show, or the composed label text.
		String returnRes = null;
		OnsiteLog.d(TAG, "getTempUpDownColorSignal start ====");
		OnsiteLog.d(TAG, "getTempUpDownColorSignal nightTempChanged = " + nightTempChanged);
		OnsiteLog.d(TAG, "getTempUpDownColorSignal daytimeTempChanged = " + daytimeTempChanged);
		// Returns null when night is null, or when night is empty and daytime is null or empty. An
		// empty night with a non-empty daytime, or a non-null night with a null daytime, goes on
		// to parsing.
		if (nightTempChanged == null || ("".equals(nightTempChanged) && (daytimeTempChanged == null || "".equals(daytimeTempChanged)))) {
			
			return returnRes;
			
		} else {
			returnRes = "";
			
			// Each side can be NON independently. For example, night "abc" and day "4" give -1 and
			// 1, which differ and take the different-direction branch further down.
			int nightChanged = getTempUpDown(nightTempChanged);
			int daytimeChanged = getTempUpDown(daytimeTempChanged);
			OnsiteLog.d(TAG,"getTempUpDownColorSignal nightChanged UP/DOWN = " + nightChanged);
			OnsiteLog.d(TAG,"getTempUpDownColorSignal daytimeChanged UP/DOWN = "+ daytimeChanged);

			int nightLevel = getTempLevel(context, nightLevelSignal);
			int daytimeLevel = getTempLevel(context, daytimeLevelSignal);
			OnsiteLog.d(TAG, "getTempUpDownColorSignal nightLevel = " + nightLevel);
			OnsiteLog.d(TAG, "getTempUpDownColorSignal daytimeLevel = " + daytimeLevel);
			if (nightChanged == TEMPERATURE_CHANGED_NON && daytimeChanged == TEMPERATURE_CHANGED_NON) {
				//not data or data excetion return
				OnsiteLog.d(TAG, "getTempUpDownColorSignal not data or data excetion return null");
				return returnRes;
			} else {
				// Both directions are equal here and neither is NON, because the both-NON case has
				// already returned.
				if (nightChanged == daytimeChanged) {
					// when night and daytime has the same direction
					OnsiteLog.d(TAG, "getTempUpDownColorSignal same direction s1 ");
					if (nightLevel == TEMPERATURE_LEVEL_NON && daytimeLevel == TEMPERATURE_LEVEL_NON) {
						// level not changed
						OnsiteLog.d(TAG, "getTempUpDownColorSignal level not changed return ");
						return returnRes;
					} else if (nightLevel == daytimeLevel) {
						//both s1 and the same level L1
						OnsiteLog.d(TAG, "getTempUpDownColorSignal s1 and  the level L1 ");
						// Falls back to the night text if either parse fails. These parses do not
						// trim, so a night value of " 3" passes getTempUpDown but throws here,
						// leaving the night text as shown.
						String showTemp = nightTempChanged;
						try {
							int intNTemp = Integer
									.parseInt(nightTempChanged);
							int intDTemp = Integer
									.parseInt(daytimeTempChanged);
							OnsiteLog.d(TAG,"getTempUpDownColorSignal intNTemp = "
											+ intNTemp
											+ ",intDTemp = "
											+ intDTemp);
							// Shows the larger change. Rising night "3" and day "5" show 5;
							// falling night "-4" and day "-2" show -4.
							if (nightChanged == TEMPERATURE_CHANGED_UP) { //use >
								// change up
								if (intNTemp > intDTemp) {// for temp changed
									// up, use the
									// intMaxTemp
									showTemp = nightTempChanged;// as
									// above
								} else {
									showTemp = daytimeTempChanged;
								}
								OnsiteLog.d(TAG, "getTempUpDownColorSignal change UP");
							} else {// use <
								// change down
								if (intNTemp < intDTemp) {// for temp
									// changed down
									// use the intMinTemp
									showTemp = nightTempChanged;// as
									// above
								} else {
									showTemp = daytimeTempChanged;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						OnsiteLog.d(TAG, "getTempUpDownColorSignal same direction show temp = "
										+ showTemp);
						// Takes the color word from the night side, which here equals the daytime
						// side in both direction and level.
						String tempLevelColorTx = getTempLevelColorRes(context,
								nightChanged, nightLevel);
						// Label form is color word, a space, the temperature passed through
						// Utils.parseAbsIntTemperature, then the degrees string.
						returnRes = tempLevelColorTx + " "
								+ Utils.parseAbsIntTemperature(showTemp)
								+ context.getString(R.string.degrees);
					} else if (daytimeLevel == TEMPERATURE_LEVEL_NON && nightLevel != TEMPERATURE_LEVEL_NON) {
						// but the level only in night
						OnsiteLog.d(TAG, "getTempUpDownColorSignal s1 but the level only in night ");
						// Only the night side has a level, so its color and temperature alone make
						// the label, whatever the daytime value.
						String tempLevelColorTx = getTempLevelColorRes(context,
								nightChanged, nightLevel);
						returnRes = tempLevelColorTx + " "
								+ Utils.parseAbsIntTemperature(nightTempChanged)
								+ context.getString(R.string.degrees);
					} else if (daytimeLevel != TEMPERATURE_LEVEL_NON && nightLevel == TEMPERATURE_LEVEL_NON) {
						// but the level only in daytime
						OnsiteLog.d(TAG, "getTempUpDownColorSignal s1 but the level only in daytime ");
						// Mirror of the night-only case, using the daytime direction, level and
						// temperature.
						String tempLevelColorTx = getTempLevelColorRes(context,
								daytimeChanged, daytimeLevel);
						returnRes = tempLevelColorTx + " "
								+ Utils.parseAbsIntTemperature(daytimeTempChanged)
								+ context.getString(R.string.degrees);
					} else if (daytimeLevel != TEMPERATURE_LEVEL_NON && nightLevel != TEMPERATURE_LEVEL_NON) {
						// both have the level but they are not the same
						OnsiteLog.d(TAG, "getTempUpDownColorSignal not the same the level ");

						// The levels differ, so each side gets its own color word and its short
						// side label, and the daytime text is placed first, joined to the night
						// text with " - ".
						String nightLevColorTx = getTempLevelColorRes(context,
								nightChanged, nightLevel);
						String nightTxRs = context
								.getString(R.string.night_simple)
								+ nightLevColorTx
								+ " "
								+ Utils.parseAbsIntTemperature(nightTempChanged)
								+ context.getString(R.string.degrees);// 晚间升3级;

						String daytimeLevColorTx = getTempLevelColorRes(
								context, daytimeChanged, daytimeLevel);
						String daytimeTxRs = context
								.getString(R.string.daytime_simple)
								+ daytimeLevColorTx
								+ " "
								+ Utils.parseAbsIntTemperature(daytimeTempChanged)
								+ context.getString(R.string.degrees);// ;日间降2度;
						if (nightTxRs == null || "".equals(nightTxRs)) {
							returnRes = daytimeTxRs;
						} else {
							returnRes = daytimeTxRs + " - " + nightTxRs;
						}
						OnsiteLog.d(TAG, "getTempUpDownColorSignal return result = "
								+ returnRes);
					}
				} else {
					// not the same the direction
					OnsiteLog.d(TAG, "getTempUpDownColorSignal not the same the direction ");
					// Each side gets text only when it has a level. With both, the daytime text
					// comes first, joined to the night text by " - "; with one side only, the result
					// is just that side's text; with neither, it is "".
					String daytimeChangedTxt = "";
					String nightChangedTxt = "";
					// A side whose direction is NON still gets text if it has a level.
					// getTempLevelColorRes then returns "", so that text is just the label, a
					// space, the temperature and the degrees string.
					if (daytimeLevel != TEMPERATURE_LEVEL_NON) {
						OnsiteLog.d(TAG, "getTempUpDownColorSignal display daytime change ");
						String daytimeLevColorTx = getTempLevelColorRes(context,
								daytimeChanged, daytimeLevel);
						daytimeChangedTxt = context
								.getString(R.string.daytime)
								+ daytimeLevColorTx
								+ " "
								+ Utils.parseAbsIntTemperature(daytimeTempChanged)
								+ context.getString(R.string.degrees);
					}
					if (nightLevel != TEMPERATURE_LEVEL_NON) {
						OnsiteLog.d(TAG, "getTempUpDownColorSignal display night change ");
						String nightLevColorTx = getTempLevelColorRes(context,
								nightChanged, nightLevel);
						nightChangedTxt = context
								.getString(R.string.night_simple)
								+ nightLevColorTx
								+ " "
								+ Utils.parseAbsIntTemperature(nightTempChanged)
								+ context.getString(R.string.degrees);
					}
					if (daytimeChangedTxt != null && !"".equals(daytimeChangedTxt)) {
						returnRes = "".equals(nightChangedTxt) ? daytimeChangedTxt : daytimeChangedTxt + " - ";
					}
					// returnRes was set to "" before the branch, so this concatenation never sees
					// null and yields "" when neither side has a level.
					returnRes = returnRes + nightChangedTxt;
					OnsiteLog.d(TAG, "getTempUpDownColorSignal return result = "
							+ returnRes);
				}
			}
		}
		return returnRes;
	}

	/**
	 * 
	 * @param context
	 * @param tempUpDown
	 * @param level
	 * @return	the weather level color string res signal
	 */
	public static String getTempLevelColorRes(Context context, int tempUpDown, int level) {
		// Returns "" for a NON direction or any level outside 0 to 3. Levels 0 and 1 share the
		// white text, 2 gives yellow and 3 gives red; for example, UP with level 2 returns the
		// hot_yellow string.
		String levelRes = "";
		if (tempUpDown == TEMPERATURE_CHANGED_UP) {
			OnsiteLog.d(TAG, "getTempLevelColorRes temp >UP,level = " + level);
			switch (level) {
			case TEMPERATURE_LEVEL_0:
			case TEMPERATURE_LEVEL_1:
				levelRes = context.getString(R.string.hot_white);
				break;
			case TEMPERATURE_LEVEL_2:
				levelRes = context.getString(R.string.hot_yellow);
				break;
			case TEMPERATURE_LEVEL_3:
				levelRes = context.getString(R.string.hot_red);
				break;
			default:
				break;
			}
		} else if (tempUpDown == TEMPERATURE_CHANGED_DOWN) {
			OnsiteLog.d(TAG, "getTempLevelColorRes temp >DOWN,level = " + level);
			switch (level) {
			case TEMPERATURE_LEVEL_0:
			case TEMPERATURE_LEVEL_1:
				levelRes = context.getString(R.string.cold_white);
				break;
			case TEMPERATURE_LEVEL_2:
				levelRes = context.getString(R.string.cold_yellow);
				break;
			case TEMPERATURE_LEVEL_3:
				levelRes = context.getString(R.string.cold_red);
				break;
			default:
				break;
			}
		}
		OnsiteLog.d(TAG, "getTempLevelColorRes non");
		return levelRes;
	}
	
    public static int getCitylistWtIcon(Context context, String wtSignal){
        // Defaults to the cloud icon for a null or unmatched signal, unlike the sunny default of
        // getWtDefaultBgImgs.
        int bgResRs = R.drawable.citylist_cloud;
        if (wtSignal != null) {
            OnsiteLog.d(TAG,
                    "getWtBgImg entry weatherInfo = " + wtSignal);
            // Uses the same ordered keyword checks as the background lookups, and fog, haze,
            // blowing dust and dust all map to the haze icon.
            if (wtSignal.contains(context.getString(R.string.wt_sunny))) {
                bgResRs = R.drawable.citylist_sunny;
            } else if (wtSignal.contains(context.getString(R.string.wt_cloudy))) {
                bgResRs = R.drawable.citylist_cloud;
            } else if (wtSignal
                    .contains(context.getString(R.string.wt_overcast))) {
                bgResRs = R.drawable.citylist_cloudy;
            } else if (wtSignal
                    .contains(context.getString(R.string.wt_rainstorm))) {
                bgResRs = R.drawable.citylist_rainstorm;
            } else if (wtSignal.contains(context.getString(R.string.wt_rain))) {
                bgResRs = R.drawable.citylist_rain;
            } else if (wtSignal
                    .contains(context.getString(R.string.wt_snowstorm))) {
                bgResRs = R.drawable.citylist_snowstorm;
            } else if (wtSignal.contains(context.getString(R.string.wt_snow))) {
                bgResRs = R.drawable.citylist_snow;
            } else if (wtSignal.contains(context.getString(R.string.wt_fog))) {
                bgResRs = R.drawable.citylist_haze;
            } else if (wtSignal.contains(context.getString(R.string.wt_haze))) {
	            bgResRs = R.drawable.citylist_haze;
			}
	        else if (wtSignal.contains(context.getString(R.string.wt_blowingdust))) {
		        bgResRs = R.drawable.citylist_haze;
			}
	        else if (wtSignal.contains(context.getString(R.string.wt_dust_simple))) {
		        bgResRs = R.drawable.citylist_haze;
			}
        }
        OnsiteLog.d(TAG, "getCitylistWtIcon bgResRs =" + bgResRs);
        return bgResRs;
    }
}
