/*
 * Holds app-wide constants: the screen density scale set at startup, server endpoint URLs for
 * topics, categories, messages, points, gifts, account actions, uploads, search and static pages,
 * an update-check address, two social share links, the bare host name and a set of page-name keys.
 * Apart from SCALE, every member is a compile-time constant.
 */
package com.dalsalix.euask;

public class EuConst {

	/**
	 * Assigned from the display density in EuMainActivity.onCreate and stays 0 until then, so any
	 * pixel math that uses it must run after that activity is created.
	 */
	public static float SCALE;

	public static final String URL_MOBILEHOME = "https://www.qaforum.example/euask.html";
	private static final String HOME_URL = "https://www.qaforum.example/";
	public static final String URL_HOME = "https://www.qaforum.example/";

	public static final String URL_Topics = "https://www.qaforum.example/api/v1/topics";
	public static final String URL_JS = "https://www.qaforum.example/api/v1/public/javascripts/topic-content.js";
	public static final String URL_Category = "https://www.qaforum.example/api/v1/topic-categorys";

	/**
	 * This message address is a page with its own query string, while URL_Message below is the API
	 * endpoint for the same area.
	 */
	public static final String URL_Message_N = "https://www.qaforum.example/index.php?to=message";
	public static final String URL_Message = "https://www.qaforum.example/api/v1/show-messages";
	/**
	 * This URL already carries a query string selecting unread messages, so any extra parameters
	 * must be joined to it with an ampersand rather than a question mark.
	 */
	public static final String URL_GetMsg = "https://www.qaforum.example/api/v1/fetch-messages?state=unread";
	public static final String URL_Integral = "https://www.qaforum.example/api/v1/show-points";
	public static final String URL_Transfer = "https://www.qaforum.example/api/v1/show-transfer";
	public static final String URL_Gift = "https://www.qaforum.example/api/v1/show-exchange-gift-record";
	public static final String URL_DoGift = "https://www.qaforum.example/api/v1/show-gift";
	public static final String URL_Rewards = "https://www.qaforum.example/api/v1/show-rewards";
	public static final String URL_Setting = "https://www.qaforum.example/settings";

	public static final String URL_Login =	"https://www.qaforum.example/api/v1/signin";
	public static final String URL_Signup =	"https://www.qaforum.example/api/v1/signup";
	public static final String URL_LoginOut = "https://www.qaforum.example/signout";
	public static final String URL_Forgot = "https://www.qaforum.example/api/v1/forgot";
	public static final String URL_UpImage = "https://www.qaforum.example/api/v1/upload-photo";

	public static final String URL_loginuserInfo = "https://www.qaforum.example/api/v1/user-info";
	public static final String URL_Search = "https://www.qaforum.example/api/v1/search";
	public static final String URL_AddComment = "https://www.qaforum.example/api/v1/add-comment";
	public static final String URL_Addtopic = "https://www.qaforum.example/api/v1/add-topic";
	public static final String URL_New_Topic = "https://www.qaforum.example/new-topic";

	public static final String URL_GetReward = "https://www.qaforum.example/api/v1/news";
	public static final String URL_Terms = "https://www.qaforum.example/api/v1/show-terms-of-service";
	public static final String URL_Privacy = "https://www.qaforum.example/api/v1/show-privacy-policy";
	public static final String URL_Userinfo = "https://www.qaforum.example/user/";
	public static final String URL_Activite = "https://www.qaforum.example/api/v1/activitys";
	/**
	 * The update check uses a separate host from all the forum endpoints above.
	 */
	public static final String URL_CHECKUPDATE = "http://mobile.toolvendor.example/update/euask.htm";

	public static final String URL_FACEBOOK = "https://www.facebook.com/example.page";
	/**
	 * The share link is built from two literals joined at compile time; its text, url and via
	 * query values are stored already formed and are not encoded at runtime.
	 */
	public static final String URL_TWITTER = "https://twitter.com/share?original_referer=http://www.toolvendor.example/&source=tweetbutton&text=Euask - A community for mutual assistance and knowledge sharing." +
			"&url=http://www.toolvendor.example/&via=toolvendor";

	/**
	 * Host name alone, without scheme or trailing slash, unlike URL_HOME.
	 */
	public static final String HOME = "www.qaforum.example";

	/**
	 * Short page names; several match the last path segment of addresses above, for example signin
	 * at the end of URL_Login and signout at the end of URL_LoginOut.
	 */
	public static final String PAGE_TO_TOPIC = "show-topic";
	public static final String PAGE_TO_HOME = "home";
	public static final String PAGE_TO_USER = "user";
	public static final String PAGE_TO_SIGOUT = "signout";
	public static final String PAGE_TO_SIGIN = "signin";
	public static final String PAGE_TO_SIGUP = "signup";

}
