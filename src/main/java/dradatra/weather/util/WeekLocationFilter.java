/*
 * Maps a province name (loc1) and a district name (loc2) to a numeric code string, then maps that
 * code plus the same two names to a city name. Callers are expected to call getWeekExplain first
 * and pass its result into getWeekRssCity, because each code branch there assumes the province set
 * that produced it. The static district arrays let getWeekRssCity pick a sub-city by matching loc2
 * through isMatchedWith. Every result is logged before it is returned.
 */
package dradatra.weather.util;

import dradatra.library.util.wLog;

public class WeekLocationFilter {

	private static final String TAG = WeekLocationFilter.class.getSimpleName();

	/**
	 * District groups used only by getWeekRssCity; a loc2 matches a group when it equals an entry
	 * or starts with one.
	 */
	private static final String GANG_NEUNG[] = {"강릉시","고성군","동해시","삼척시","속초시","양양군"};
	private static final String WON_JU[] = {"영월군","원주시","정선군","태백시","평창군","횡성군"};
	private static final String PA_JU[] = {"가평군","고양시","구리시","남양주시","동두천시","양주시","연천군","의정부시","파주시","포천시"};
	private static final String SEO_SAN[] = {"당진시","보령시","서산시","아산시","태안군","홍성군"};
	private static final String PO_HANG[] = {"영덕군","포항시"};
	private static final String GUN_SAN[] = {"군산시","김제시","부안군"};
	private static final String YEO_SU[] = {"고흥군","곡성군","광양시","구례군","담양군","보성군","순천시","여수시","장흥군","화순군"};

	private WeekLocationFilter() {
		throw new AssertionError();
	}

	/**
	 * Picks the code with an else-if chain on loc1 only, except that "철원군" inside "강원도" falls back
	 * to "109". Any unmatched or null loc1 keeps the default "109", since equals on the literal
	 * tolerates null.
	 */
	public static String getWeekExplain(String loc1, String loc2) {
		String weekExplain = "109";

		if ("강원도".equals(loc1)) {
			weekExplain = "105";

			if ("철원군".equals(loc2)) {
				weekExplain = "109";
			}

		} else if ("서울특별시".equals(loc1) || "인천광역시".equals(loc1) || "경기도".equals(loc1)) {
			weekExplain = "109";

		} else if ("충청북도".equals(loc1)) {
			weekExplain = "131";

		} else if ("충청남도".equals(loc1) || "세종특별자치시".equals(loc1) || "대전광역시".equals(loc1)) {
			weekExplain = "133";

		} else if ("경상북도".equals(loc1) || "대구광역시".equals(loc1)) {
			weekExplain = "143";

		} else if ("전라북도".equals(loc1)) {
			weekExplain = "146";

		} else if ("전라남도".equals(loc1) || "광주광역시".equals(loc1)) {
			weekExplain = "156";

		} else if ("경상남도".equals(loc1) || "부산광역시".equals(loc1) || "울산광역시".equals(loc1)) {
			weekExplain = "159";

		} else if ("제주특별자치도".equals(loc1)) {
			weekExplain = "184";
		}

		wLog.d(TAG, "getWeekExplain() - loc1: " + loc1 + ", loc2: " + loc2
				+ ", weekExplain: " + weekExplain);
		return weekExplain;
	}

	/**
	 * Starts from "서울" and refines per code: the province in loc1 is checked first, then district
	 * groups in loc2. An unknown weekExplain leaves "서울".
	 */
	public static String getWeekRssCity(String weekExplain, String loc1, String loc2) {
		String weekRssCity = "서울";

		if ("105".equals(weekExplain)) {
			weekRssCity = "춘천";

			// GANG_NEUNG is tested before WON_JU, so a loc2 listed in both would resolve to "강릉";
			// anything else in the province stays "춘천".
			if (isMatchedWith(GANG_NEUNG, loc2)) {
				weekRssCity = "강릉";

			} else if (isMatchedWith(WON_JU, loc2)) {
				weekRssCity = "원주";
			}

		} else if ("109".equals(weekExplain)) {
			weekRssCity = "서울";

			if ("인천광역시".equals(loc1)) {
				weekRssCity = "인천";

			} else if ("경기도".equals(loc1)) {
				weekRssCity = "수원";

				if (isMatchedWith(PA_JU, loc2)) {
					weekRssCity = "파주";
				}

			} else if ("강원도".equals(loc1)) {
				weekRssCity = "파주";
			}

		} else if ("131".equals(weekExplain)) {
			weekRssCity = "청주";

		} else if ("133".equals(weekExplain)) {
			weekRssCity = "세종";

			if ("대전광역시".equals(loc1)) {
				weekRssCity = "대전";

			} else if ("충청남도".equals(loc1)) {
				if (isMatchedWith(SEO_SAN, loc2)) {
					weekRssCity = "서산";
				}
			}

		} else if ("143".equals(weekExplain)) {
			weekRssCity = "안동";

			// "대구광역시" is decided by loc1 before the district list is consulted, so the PO_HANG
			// test applies only to other provinces under "143".
			if ("대구광역시".equals(loc1)) {
				weekRssCity = "대구";
			}
			else if (isMatchedWith(PO_HANG, loc2)) {
				weekRssCity = "포항";
			}

		} else if ("146".equals(weekExplain)) {
			weekRssCity = "전주";

			if (isMatchedWith(GUN_SAN, loc2)) {
				weekRssCity = "군산";
			}

		} else if ("156".equals(weekExplain)) {
			weekRssCity = "목포";

			if ("광주광역시".equals(loc1)) {
				weekRssCity = "광주";

			} else if (isMatchedWith(YEO_SU, loc2)) {
				weekRssCity = "여수";
			}

		} else if ("159".equals(weekExplain)) {
			weekRssCity = "창원";

			if ("부산광역시".equals(loc1)) {
				weekRssCity = "부산";

			} else if ("울산광역시".equals(loc1)) {
				weekRssCity = "울산";
			}

		} else if ("184".equals(weekExplain)) {
			weekRssCity = "서귀포";

			// Only an exact "제주시" gives "제주"; any other district under "184", including null,
			// stays "서귀포".
			if ("제주시".equals(loc2)) {
				weekRssCity = "제주";
			}
		}

		wLog.d(TAG, "getWeekRssCity() - loc1: " + loc1 + ", loc2: " + loc2
				+ ", weekExplain: " + weekExplain
				+ ", weekRssCity: " + weekRssCity);

		return weekRssCity;
	}

	/**
	 * loc2 must be non-null: s.equals(null) is false, so loc2.startsWith then throws
	 * NullPointerException. The loop stops at the first entry that matches.
	 */
	private static boolean isMatchedWith(String[] list, String loc2) {
		boolean match = false;

		for (String s : list) {
			if (s.equals(loc2) || loc2.startsWith(s)) {
				match = true;
				break;
			}
		}

		return match;
	}
}
