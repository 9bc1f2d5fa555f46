/*
 * Maps a province-level region (loc1) and a city or district within it (loc2) to a target place
 * name for dust data, returned wrapped in dt tags. getTarget first picks a default for the region,
 * then overrides it when loc2 appears in one of the static district arrays. isMatchedWith does the
 * exact string comparison. The class has only static members.
 */
package dradatra.weather.dust;

import dradatra.library.util.wLog;

public class DustLocationFilter {

	private static final String TAG = DustLocationFilter.class.getSimpleName();

	private static final String[] KWANG_DUCK_SAN = { "철원군", "화천군", "양구군", "인제군" };
	private static final String[] SOK_CHO = { "강릉시", "고성군", "동해시", "삼척시", "속초시", "양양군" };
	private static final String[] DAE_GWAN_RYUNG = { "평창군" };
	private static final String[] YEONG_WUEOL = { "영월군", "원주시", "정선군", "태백시" };
	private static final String[] SU_WON = { "수원시", "시흥시", "안산시", "광명시", "군포시", "안양시",
			"과천시", "용인시", "오산시", "화성시", "평택시", "안성시", "이천시", "여주시" };
	private static final String[] UL_JIN = { "울진군", "영덕군" };
	private static final String[] UL_REUNG_DO = { "울릉군" };
	private static final String[] KWAN_AC_SAN = { "관악구", "구로구", "동작구", "서초구", "금천구" };
	private static final String[] BEAK_RYUNG_DO = { "옹진군" };
	private static final String[] KANG_WHA = { "강화군" };
	private static final String[] HEUK_SAN_DO = { "신안군", "목포시" };
	private static final String[] JIN_DO = { "진도군", "해남군", "완도군", "고흥군", "여수시" };
	private static final String[] KUN_SAN = { "군산시", "김제시", "익산시", "부안군" };
	private static final String[] AN_MYEON_DO = { "태안군", "서산시", "당진시", "보령시" };
	private static final String[] CHU_PUNG_RYUNG = { "영동군", "보은군", "옥천군" };

	/**
	 * Blocks instantiation, even through reflection, since every member is static.
	 */
	private DustLocationFilter() {
		throw new AssertionError();
	}

	/**
	 * An unknown or null loc1 matches no branch and keeps the "서울" default. A null loc2 matches no
	 * array. Example: loc1 "충청북도" with loc2 "옥천군" sets "청원", then CHU_PUNG_RYUNG matches and the
	 * result is "<dt>추풍령</dt>".
	 */
	public static String getTarget(String loc1, String loc2) {
		String target = "서울";
		// Within one region the district arrays share no entries, so at most one override fires
		// and the order of these checks does not change the result.
		if ("강원도".equals(loc1)) {
			target = "춘천";
			if (isMatchedWith(KWANG_DUCK_SAN, loc2)) {
				target = "광덕산";
			}
			if (isMatchedWith(SOK_CHO, loc2)) {
				target = "속초";
			}
			if (isMatchedWith(DAE_GWAN_RYUNG, loc2)) {
				target = "평창";
			}
			if (isMatchedWith(YEONG_WUEOL, loc2)) {
				target = "영월";
			}
		} else if ("경기도".equals(loc1)) {
			// This default equals the overall fallback; only the SU_WON cities change it.
			target = "서울";
			if (isMatchedWith(SU_WON, loc2)) {
				target = "수원";
			}
		} else if ("경상남도".equals(loc1)) {
			target = "진주";
		} else if ("경상북도".equals(loc1)) {
			target = "안동";
			if (isMatchedWith(UL_JIN, loc2)) {
				target = "울진";
			}
			if (isMatchedWith(UL_REUNG_DO, loc2)) {
				target = "울릉도";
			}
		} else if ("광주광역시".equals(loc1)) {
			target = "광주";
		} else if ("대구광역시".equals(loc1)) {
			target = "대구";
		} else if ("대전광역시".equals(loc1)) {
			// "대전광역시", "세종특별자치시" and the "충청북도" default all map to the same "청원" target.
			target = "청원";
		} else if ("부산광역시".equals(loc1)) {
			target = "부산(구덕산)";
		} else if ("서울특별시".equals(loc1)) {
			target = "서울";
			if (isMatchedWith(KWAN_AC_SAN, loc2)) {
				target = "관악산";
			}
		} else if ("세종특별자치시".equals(loc1)) {
			target = "청원";
		} else if ("울산광역시".equals(loc1)) {
			target = "울산";
		} else if ("인천광역시".equals(loc1)) {
			target = "서울";
			if (isMatchedWith(BEAK_RYUNG_DO, loc2)) {
				target = "백령도";
			}
			if (isMatchedWith(KANG_WHA, loc2)) {
				target = "강화";
			}
		} else if ("전라남도".equals(loc1)) {
			target = "광주";
			if (isMatchedWith(HEUK_SAN_DO, loc2)) {
				target = "흑산도";
			}
			if (isMatchedWith(JIN_DO, loc2)) {
				target = "진도";
			}
		} else if ("전라북도".equals(loc1)) {
			target = "전주";
			if (isMatchedWith(KUN_SAN, loc2)) {
				target = "군산";
			}
		} else if ("제주특별자치도".equals(loc1)) {
			target = "고산";
		} else if ("충청남도".equals(loc1)) {
			target = "천안";
			if (isMatchedWith(AN_MYEON_DO, loc2)) {
				target = "안면도";
			}
		} else if ("충청북도".equals(loc1)) {
			target = "청원";
			if (isMatchedWith(CHU_PUNG_RYUNG, loc2)) {
				target = "추풍령";
			}
		}

		// Every path reaches this line, so the returned string always starts with <dt> and ends
		// with </dt>, and the log below shows the wrapped value.
		target = "<dt>" + target + "</dt>";

		wLog.d(TAG, "getTarget() - loc1: " + loc1 + ", loc2: " + loc2
				+ ", target: " + target);

		return target;
	}

	/**
	 * Linear scan with exact, case-sensitive matching. It returns false for an empty array or a
	 * null str, because equals is called on the array element, not on str.
	 */
	private static boolean isMatchedWith(String[] list, String str) {
		boolean isMatched = false;

		for (String s : list) {
			if (s.equals(str)) {
				isMatched = true;
				break;
			}
		}

		return isMatched;
	}
}
