/*
 * Pairs each named module constant with a fixed numeric key string and a type string, read through
 * getKey and getID. The constructor sets both values once and they never change, so any constant
 * can be read without setup.
 */
package com.jalvora.id_941767531725587529.modules;

/*
* Associates a readable name with a module key and its module type.
* */

public enum EModules {

	/**
	 * Seven constants share the type "content", so getID alone cannot tell them apart; use the
	 * constant itself or getKey to do that.
	 */
	CONTENT_OLD("208476396064867478", "content"),
	CONTENT_FREE("511445716158121685", "content"),
	CONTENT_PREMIUM("511429284477273786", "content"),

	LIST_ITEM("208476396106810519", "listitem"),

	WEBPAGE_OLD("208476396232639642", "content"),
	WEBPAGE_NEW("511438215601718978", "content"),
	GALLERY("208476396299748509", "gallery"),
	DESTINATION("208476396274582684", "destination"),

	QR("208476396207473817", "qr"),
	NEWS_ITEM("208476396173919384", "newsitem"),
	TOPICS("208476396257805467", "topics"),
	PDF("243119060529710743", "content"),
	RSS("253318527589549292", "content"),
	SETTINGS("310633664285247485", "settings"),

	FORMS("537494044066973289", "forms"),

	MARKER("506958707108611651", "marker"),

	PRODUCT("726550094077232798", "product"),

	SOCIAL_FEED("759893955188885223", "feed"),

	BOILERPLATE("823133920072566289", "boilerplate"),

	/*
	* Caps
	*
	* */

	CAP_LOCATION("208476396392023201", "location"),
	CAP_SERVICE("208476396341691551", "service"),
	/**
	 * Has the same type string "newsitem" as NEWS_ITEM, so getID returns equal values for both.
	 */
	CAP_NEWS("208476396316525726", "newsitem"),
	CAP_OFFERS("208476396366857376", "offer")

	;

	private final String module_key;
	private final String module_id;

	EModules(String module_key, String module_id){
		this.module_key = module_key;
		this.module_id = module_id;
	}

	public String getKey(){
		return this.module_key;
	}

	public String getID(){
		return this.module_id;
	}

}
