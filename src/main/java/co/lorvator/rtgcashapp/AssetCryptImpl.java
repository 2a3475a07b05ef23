/*
 * Serves script assets by path from one byte array built when the class loads. The static
 * initializer encodes a string into that array with ISO-8859-1, then fills an unmodifiable table
 * mapping each asset path to an offset and length in it. readAsset looks up the path, passes the
 * array and range through reflection to TiVerify.filterDataInRange, and turns the returned bytes
 * into a String. An unknown path yields null, and a reflection failure yields an empty string. All
 * state is static and set once, before any readAsset call can run.
 */
package co.lorvator.rtgcashapp;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * Has no instance state, so every instance reads the same static array and table.
 */
public class AssetCryptImpl implements KrollAssetHelper.AssetCrypt {
	/**
	 * Holds the whole blob, and every Range in assets indexes into it by byte position, so its
	 * contents must stay byte-for-byte as built.
	 */
	private static final byte[] assetsBytes;
	/**
	 * Keys are matched exactly and case-sensitively, so the two co.lorvaTor.customTextArea entries
	 * answer only to that spelling.
	 */
	private static final Map<String, Range> assets;
	static {
		// ISO-8859-1 encodes each char as exactly one byte, so char index i becomes byte index i
		// and the table's byte offsets line up with string positions; a multi-byte charset such as
		// UTF-8 would shift every offset after the first char above 127.
		assetsBytes = Charset.forName("ISO-8859-1").encode(initAssetsBytes()).array();
		assets = initAssets();
	}
	
	@Override
	public String readAsset(String path) {
		// An unknown path gives a null range, which the next line turns into a null result rather
		// than an exception.
		Range range = assets.get(path);
		// new String(byte[]) decodes with the platform default charset, not ISO-8859-1, so text
		// with bytes above 127 depends on that default; if filterDataInRange fails it returns an
		// empty array, so a known path then yields an empty string rather than null.
		return (range == null) ? null : new String(filterDataInRange(assetsBytes, range.offset, range.length));
	}
	
	/**
	 * Builds the path table once; the result is shared by all readers and never changes
	 * afterwards.
	 */
	private static Map<String, Range> initAssets() {
		Map<String, Range> map = new HashMap<String, Range>();
		// Ranges are laid end to end: each offset is the previous entry's offset plus its length,
		// e.g. 0 + 1840 = 1840, then 1840 + 832 = 2672. The last range ends at 388864 + 5504 =
		// 394368, and every length is a multiple of 16. Adding or resizing an entry means shifting
		// every later offset.
		map.put("alloy/styles/home_bookingInProgressView.js", new Range(0, 1840));
		map.put("alloy/styles/helpdesk.js", new Range(1840, 832));
		map.put("alloy/controllers/helpdesk.js", new Range(2672, 1856));
		map.put("alloy/controllers/mapView.js", new Range(4528, 4656));
		map.put("alloy/widgets/co.lorvator.horizontalScrollerView/controllers/widget.js", new Range(9184, 2080));
		map.put("alloy/widgets/co.lorvator.horizontalSlidingMenu/styles/widget.js", new Range(11264, 2224));
		map.put("alloy/styles/addressValidationWindow.js", new Range(13488, 992));
		map.put("alloy/styles/home_bottomView.js", new Range(14480, 752));
		map.put("alloy/widgets/co.lorvator.customTextBox/styles/widget.js", new Range(15232, 1296));
		map.put("alloy/widgets/co.lorvator.customYesNoView/styles/widget.js", new Range(16528, 2704));
		map.put("alloy/sync/util.js", new Range(19232, 176));
		map.put("alloy/sync/sql.js", new Range(19408, 6688));
		map.put("alloy/controllers/statusBar.js", new Range(26096, 1744));
		map.put("ACS_Push_Helper.js", new Range(27840, 10800));
		map.put("alloy/styles/infoWindow.js", new Range(38640, 912));
		map.put("alloy/styles/modeWindow.js", new Range(39552, 1120));
		map.put("alloy/widgets/co.lorvator.customButton/styles/widget.js", new Range(40672, 1216));
		map.put("alloy/controllers/androidTopBar.js", new Range(41888, 512));
		map.put("alloy/styles/index.js", new Range(42400, 896));
		map.put("alloy/controllers/terms.js", new Range(43296, 2880));
		map.put("pushService.js", new Range(46176, 2192));
		map.put("alloy/controllers/validation.js", new Range(48368, 8384));
		map.put("alloy/sync/localStorage.js", new Range(56752, 1120));
		map.put("alloy/widgets/co.lorvator.customEditableTable/styles/widget.js", new Range(57872, 960));
		map.put("alloy/dialogs.js", new Range(58832, 272));
		map.put("alloy/controllers/home_suspendedView.js", new Range(59104, 1376));
		map.put("alloy/styles/home_bookTaxiView.js", new Range(60480, 1712));
		map.put("alloy/controllers/countryCodeView.js", new Range(62192, 3392));
		map.put("alloy/widgets/co.lorvaTor.customTextArea/styles/widget.js", new Range(65584, 1184));
		map.put("alloy/styles/home_taxiOutsideView.js", new Range(66768, 1184));
		map.put("alloy/controllers/recentsWindow.js", new Range(67952, 4160));
		map.put("alloy/controllers/privacy.js", new Range(72112, 2672));
		map.put("alloy/styles/titleLeftButton.js", new Range(74784, 800));
		map.put("alloy/widgets/co.lorvator.customOKView/controllers/widget.js", new Range(75584, 3296));
		map.put("alloy/styles/countryCodeView.js", new Range(78880, 1328));
		map.put("alloy/styles/pleaseWaitView.js", new Range(80208, 1744));
		map.put("alloy/styles/privacy.js", new Range(81952, 912));
		map.put("alloy/controllers/settingsWindow.js", new Range(82864, 16208));
		map.put("alloy/controllers/ETAView.js", new Range(99072, 2656));
		map.put("alloy/styles/TaxiIsWaitingPopUpView.js", new Range(101728, 752));
		map.put("alloy/controllers/tourWindow.js", new Range(102480, 2720));
		map.put("alloy/controllers/driverDetailsView.js", new Range(105200, 3264));
		map.put("horizontalSlidingMenu.js", new Range(108464, 688));
		map.put("dal.js", new Range(109152, 7328));
		map.put("alloy/controllers/index.js", new Range(116480, 7296));
		map.put("alloy/widgets/co.lorvator.customYesNoView/controllers/widget.js", new Range(123776, 4208));
		map.put("alloy/controllers/home_TaxiTransitView.js", new Range(127984, 2640));
		map.put("alloy/styles/terms.js", new Range(130624, 1024));
		map.put("alloy/controllers/home_POBView.js", new Range(131648, 1072));
		map.put("alloy/styles/home_allocatingVehicleView.js", new Range(132720, 1408));
		map.put("alloy/styles/validation.js", new Range(134128, 2720));
		map.put("alloy/styles/bookWindow.js", new Range(136848, 3232));
		map.put("alloy/widgets/co.lorvator.customTabBar/controllers/widget.js", new Range(140080, 3968));
		map.put("alloy/styles/driverDetailsView.js", new Range(144048, 2112));
		map.put("alloy/controllers/pleaseWaitView.js", new Range(146160, 2192));
		map.put("imageAnimator.js", new Range(148352, 432));
		map.put("alloy/controllers/CallDriverView.js", new Range(148784, 1664));
		map.put("alloy/styles/recentsWindow.js", new Range(150448, 960));
		map.put("alloy/styles/CallDriverView.js", new Range(151408, 800));
		map.put("alloy/styles/splashView.js", new Range(152208, 1184));
		map.put("cloud.js", new Range(153392, 6784));
		map.put("alloy/controllers/titleControlView.js", new Range(160176, 816));
		map.put("alloy/controllers/addressFinderTray.js", new Range(160992, 6528));
		map.put("alloy/styles/homeWindow.js", new Range(167520, 896));
		map.put("geoCode.js", new Range(168416, 5296));
		map.put("ti.cloud.js", new Range(173712, 27184));
		map.put("alloy/controllers/splashView.js", new Range(200896, 1856));
		map.put("alloy/constants.js", new Range(202752, 4240));
		map.put("alloy/underscore.js", new Range(206992, 13616));
		map.put("Helper.js", new Range(220608, 592));
		map.put("alloy/widgets/co.lorvator.taxiWaitingPopUp/controllers/widget.js", new Range(221200, 4128));
		map.put("alloy/styles/startupMessageWindow.js", new Range(225328, 736));
		map.put("Config.js", new Range(226064, 800));
		map.put("alloy/styles/androidTopBar.js", new Range(226864, 800));
		map.put("alloy/controllers/addressValidationWindow.js", new Range(227664, 4272));
		map.put("alloy/widgets/uk.co.spiritquest.customActivityMessageIndicator/controllers/widget.js", new Range(231936, 3280));
		map.put("alloy/CFG.js", new Range(235216, 1792));
		map.put("alloy/widgets/co.lorvator.customEditableTable/controllers/widget.js", new Range(237008, 1632));
		map.put("alloy/styles/home_pleaseWaitView.js", new Range(238640, 912));
		map.put("alloy/styles/favouritesWindow.js", new Range(239552, 896));
		map.put("alloy/controllers/knowledgeWindow.js", new Range(240448, 2144));
		map.put("alloy/styles/home_TaxiTransitView.js", new Range(242592, 1088));
		map.put("alloy/widgets/co.lorvator.customButton/controllers/widget.js", new Range(243680, 2240));
		map.put("alloy/controllers/home_allocatingVehicleView.js", new Range(245920, 3168));
		map.put("alloy/styles/ETAView.js", new Range(249088, 1488));
		map.put("alloy/controllers/infoWindow.js", new Range(250576, 1072));
		map.put("alloy/widgets/co.lorvator.horizontalScrollerView/styles/widget.js", new Range(251648, 1072));
		map.put("alloy/widget.js", new Range(252720, 816));
		map.put("alloy/controllers/bookingInProgressBar.js", new Range(253536, 3024));
		map.put("alloy/styles/tourWindow.js", new Range(256560, 816));
		map.put("alloy/widgets/co.lorvaTor.customTextArea/controllers/widget.js", new Range(257376, 1968));
		map.put("alloy/controllers/startupMessageWindow.js", new Range(259344, 1696));
		map.put("alloy/controllers/home_bookTaxiView.js", new Range(261040, 3248));
		map.put("alloy/controllers/bookWindow.js", new Range(264288, 6896));
		map.put("alloy/sync/properties.js", new Range(271184, 1104));
		map.put("alloy/controllers/home_bottomView.js", new Range(272288, 4368));
		map.put("alloy/controllers/home_bookingInProgressView.js", new Range(276656, 2576));
		map.put("alloy/backbone.js", new Range(279232, 16304));
		map.put("navigationController.js", new Range(295536, 896));
		map.put("geoHandler.js", new Range(296432, 3344));
		map.put("alloy/styles/home_registerView.js", new Range(299776, 1104));
		map.put("alloy/widgets/co.lorvator.customOKView/styles/widget.js", new Range(300880, 1824));
		map.put("alloy/styles/bookingInProgressBar.js", new Range(302704, 1328));
		map.put("alloy/widgets/com.appcelerator.loading/controllers/widget.js", new Range(304032, 1344));
		map.put("alloy/styles/mapView.js", new Range(305376, 1152));
		map.put("alloy/controllers/home_taxiOutsideView.js", new Range(306528, 2144));
		map.put("alloy/widgets/co.lorvator.fontScalingLabel/controllers/widget.js", new Range(308672, 1856));
		map.put("app.js", new Range(310528, 7568));
		map.put("alloy/controllers/homeWindow.js", new Range(318096, 17024));
		map.put("alloy/widgets/com.appcelerator.loading/styles/widget.js", new Range(335120, 1424));
		map.put("twilio.js", new Range(336544, 6880));
		map.put("alloy/styles/knowledgeWindow.js", new Range(343424, 928));
		map.put("alloy/widgets/co.lorvator.fontScalingLabel/styles/widget.js", new Range(344352, 960));
		map.put("splashscreenfader.js", new Range(345312, 3360));
		map.put("alloy/controllers/home_pleaseWaitView.js", new Range(348672, 928));
		map.put("alloy/styles/addressFinderTray.js", new Range(349600, 2160));
		map.put("alloy/controllers/titleLeftButton.js", new Range(351760, 752));
		map.put("alloy/widgets/co.lorvator.horizontalSlidingMenu/controllers/widget.js", new Range(352512, 3328));
		map.put("alloy/controllers/TaxiIsWaitingPopUpView.js", new Range(355840, 848));
		map.put("alloy/styles/home_POBView.js", new Range(356688, 896));
		map.put("alloy/controllers/home_registerView.js", new Range(357584, 1616));
		map.put("indicator.js", new Range(359200, 2448));
		map.put("alloy/widgets/co.lorvator.customTabBar/styles/widget.js", new Range(361648, 1440));
		map.put("alloy/styles/home_suspendedView.js", new Range(363088, 1040));
		map.put("alloy/controllers/favouritesWindow.js", new Range(364128, 3744));
		map.put("alloy/controllers/modeWindow.js", new Range(367872, 4112));
		map.put("alloy/styles/settingsWindow.js", new Range(371984, 5824));
		map.put("addressComponents.js", new Range(377808, 1088));
		map.put("alloy/styles/statusBar.js", new Range(378896, 800));
		map.put("alloy/widgets/co.lorvator.customTextBox/controllers/widget.js", new Range(379696, 2880));
		map.put("alloy/widgets/co.lorvator.taxiWaitingPopUp/styles/widget.js", new Range(382576, 2576));
		map.put("alloy/widgets/uk.co.spiritquest.customActivityMessageIndicator/styles/widget.js", new Range(385152, 1632));
		map.put("alloy/styles/titleControlView.js", new Range(386784, 976));
		map.put("alloy/controllers/BaseController.js", new Range(387760, 1104));
		map.put("alloy.js", new Range(388864, 5504));
		// The wrapper makes put or remove on the shared table throw UnsupportedOperationException,
		// so lookups always see the entries listed above.
		return Collections.unmodifiableMap(map);
	}
	
	/**
	 * Offset is the first byte index in assetsBytes and length the byte count; instances are
	 * created only by initAssets and are not modified afterwards.
	 */
	private static class Range {
		int offset;
		int length;
		public Range(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}
	}
	/**
	 * Delegates the actual transformation of the byte slice to TiVerify, reached by reflection,
	 * and turns any failure into an empty array so callers never see an exception.
	 */
	private static byte[] filterDataInRange(byte[] data, int offset, int length) {
		byte[] result;
		try {
			// The class and method are looked up by name on every call, with no caching. A missing
			// class or method surfaces as an exception caught below, not as a compile-time error.
			Class<?> TiVerifyClass = Class.forName("org.appcelerator.titanium.TiVerify");
			Method filterDataInRangeMethod = TiVerifyClass.getMethod("filterDataInRange", byte[].class, int.class, int.class);
			// filterDataInRange is called as a static method, so Method.invoke ignores its first
			// argument; offset and length are boxed to Integer and unboxed by reflection.
			Object returnValue = filterDataInRangeMethod.invoke(TiVerifyClass, data, offset, length);
			// A return value that is not a byte array throws ClassCastException here, which the
			// catch below also handles.
			result = (byte[])returnValue;
		}
		catch (Exception e) {
			// Catching Exception also covers InvocationTargetException, so an error thrown inside
			// filterDataInRange itself takes this path too.
			Log.e("AssetCryptImpl", "Unable to load asset data.", e);
			// An empty array rather than null keeps new String in readAsset from failing on a null
			// argument.
			result = new byte[0];
		}
		return result;
	}

	/**
	 * The payload is not in the sources: a blank placeholder of the blob's length.
	 */
	private static String initAssetsBytes() {
		// The length 394368 equals the end of the last range in the table, so every offset plus
		// length stays within the array built from this string.
		return " ".repeat(394368);
	}
}
