/*
 * Holds the fixed URLs the app's HTTP helpers send requests to; for example, StoryFragment posts
 * to STORY_NAVI. Apart from the two bases, each constant is API_URL_BASE followed by a path,
 * grouped by its first segment such as user, sms, contact, galaxy, story, garden, notice or
 * public_good. All fields are static final Strings built only from literals, so the compiler folds
 * each concatenation into one constant and inlines it into calling classes. Changing a value
 * therefore needs those callers recompiled. Nothing here holds state or runs at request time.
 */
package com.symevik.remes.http;

/**
 * Declares no instance fields or methods, so it serves only as a namespace for its constants.
 */
public class ApiDefine
{
    /**
     * This is the one base that no other constant in this class is built from, and its host
     * differs from API_URL_BASE.
     */
    public static final String WEB_URL_BASE				                     = "https://share.service.example";
    /**
     * Has no trailing slash, so each appended path starts with one. Changing the host or the /api
     * prefix here moves every endpoint below at once; STORY_NAVI, for example, becomes the new
     * base plus /story/getNav.
     */
    public static final String API_URL_BASE				                     = "https://api.service.example/api";

    /**
     * Account endpoints under /user, plus the version check, which sits under /system instead.
     */
    public static final String REGISTER				                         = API_URL_BASE + "/user/register";
    public static final String LOGIN				                         = API_URL_BASE + "/user/login";
    public static final String LOGOUT				                         = API_URL_BASE + "/user/logout";
    public static final String CHECK_VERSION				                 = API_URL_BASE + "/system/checkVersion";

    /**
     * One /sms path per purpose. GET_MODIFY_PWD_CODE and INVITE_REGISTER further down also live
     * under /sms.
     */
    public static final String GET_REGISTER_CODE			                 = API_URL_BASE + "/sms/register";
    public static final String GET_LOGIN_CODE			                     = API_URL_BASE + "/sms/login";
    public static final String GET_MODIFY_MOBILE_CODE			             = API_URL_BASE + "/sms/modifyMobile";
    public static final String GET_BIND_CODE			                     = API_URL_BASE + "/sms/user/bind";

    /**
     * Lives under /contact like the friend and group endpoints, though it is declared apart from
     * them.
     */
    public static final String IS_REGISTER_APP			                     = API_URL_BASE + "/contact/getAppUserRelation";

	/**
	 * The only endpoint under /qrcode.
	 */
	public static final String GET_TWO_CODE				                     = API_URL_BASE + "/qrcode/create_url";

	/**
	 * MY_FOOT_LIST sits between two /user paths but belongs to /foot, together with DELETE_MY_FOOT
	 * further down.
	 */
	public static final String GET_USER_INFO			                     = API_URL_BASE + "/user/info";
    public static final String MY_FOOT_LIST                                  = API_URL_BASE + "/foot/getList";
	public static final String UPDATE_USERINFO			                     = API_URL_BASE + "/user/modifyInfo";

    public static final String MODIFY_MOBILE                                 = API_URL_BASE + "/user/modifyMobile";

    public static final String FORGET_PWD				                     = API_URL_BASE + "/user/modifyPwdForget";

	/**
	 * CREATE_GALAXY builds a /star path while GALAXY_LIST builds a /galaxy path, so the constant
	 * prefix does not tell which server segment is hit; trace by the path string.
	 */
	public static final String CREATE_GALAXY			                     = API_URL_BASE + "/star/createStar";
	public static final String GALAXY_LIST			                         = API_URL_BASE + "/galaxy/getList";

	public static final String FEEDBACK				                         = API_URL_BASE + "/user/feedback/commitContent";

	/**
	 * CHECK_LOGIN, BIND_MOBILE and GET_BIND_STATUS share the /user/third prefix, while
	 * LOGIN_BY_CODE and MODIFY_PWD sit directly under /user.
	 */
	public static final String CHECK_LOGIN				                     = API_URL_BASE + "/user/third/checkLogin";
	public static final String LOGIN_BY_CODE			                     = API_URL_BASE + "/user/loginByCode";

	/**
	 * Despite being listed among user endpoints, this path is under /story.
	 */
	public static final String COMMENT_DETAIL			                     = API_URL_BASE + "/story/commentDetail";
	public static final String MODIFY_PWD				                     = API_URL_BASE + "/user/modifyPwd";
	public static final String BIND_MOBILE				                     = API_URL_BASE + "/user/third/bindMobile";
	public static final String GET_BIND_STATUS			                     = API_URL_BASE + "/user/third/getBindStatus";

	public static final String DELETE_ACCOUNT			                     = API_URL_BASE + "/user/delete";

    /**
     * The first five constants here share /user/center. DELETE_FRIEND breaks the run with a
     * /contact path.
     */
    public static final String USER_PERSONAL_INFO                            = API_URL_BASE + "/user/center/getUserInfo";
    public static final String USER_GALAXY_LIST                              = API_URL_BASE + "/user/center/getStar";
    public static final String USER_GARDEN_LIST                              = API_URL_BASE + "/user/center/getGarden";
    public static final String RESET_USER_BG                                 = API_URL_BASE + "/user/center/resetBg";
    public static final String UPDATE_USER_BG                                = API_URL_BASE + "/user/center/uploadBg";
    public static final String DELETE_FRIEND                                 = API_URL_BASE + "/contact/familyDelete";

	/**
	 * MY_REMARK_LIST ends in a path segment unlike its constant name; when matching server logs,
	 * go by the string.
	 */
	public static final String MY_CREATE_GARDEN			        	         = API_URL_BASE + "/garden/myCreate";
	public static final String MY_REMARK_LIST			        	         = API_URL_BASE + "/user/myDrafts";

	public static final String MY_FLOWER_LIST			                     = API_URL_BASE + "/user/myFlowers";
    public static final String MY_MOVING                                     = API_URL_BASE + "/user/myMoving";

	/**
	 * Both paths use /star, like CREATE_GALAXY and EDIT_GALAXY, not /galaxy.
	 */
	public static final String MY_CREATE_GALAXY_LIST 	                     = API_URL_BASE + "/star/myCreate";
	public static final String MY_MOVING_GALAXY_LIST 	                     = API_URL_BASE + "/star/myRecall";
	/**
	 * The /search family. SEARCH_GROUP builds the identical string to SEARCH_PEOPLE, so the two
	 * constants are interchangeable wherever they are used.
	 */
	public static final String HOT_SEARCH_LIST                               = API_URL_BASE + "/search/hotSearchRank";
    public static final String SEARCH                                        = API_URL_BASE + "/search/enter";
    public static final String SEARCH_PEOPLE                                 = API_URL_BASE + "/search/getUsers";
    public static final String SEARCH_GROUP                                  = API_URL_BASE + "/search/getUsers";

    /**
     * Apply and relation lists under /galaxy; the approve and read-status calls for these
     * applications are GALAXY_RELATION_APPLY_OPTION and GALAXY_RELATION_APPLY_READ further down.
     */
    public static final String GALAXY_RELATION_APPLY_LIST                    = API_URL_BASE + "/galaxy/getApplyList";

	public static final String GALAXY_RELATION_LIST  		                 = API_URL_BASE + "/galaxy/getMoreFamily";

    /**
     * Most of this block is /galaxy, but GET_MORE_COMMENT and GET_MORE_STAR build /story paths.
     * Only GALAXY_GET_MORE_COMMENT reaches the /galaxy counterpart.
     */
    public static final String GALAXY_DETAIL                                 = API_URL_BASE + "/galaxy/getDetail";
    public static final String GALAXY_COMMENT_ZAN                            = API_URL_BASE + "/galaxy/createCommetPraise";
    public static final String GALAXY_COMMENT                                = API_URL_BASE + "/galaxy/createCommet";
    public static final String CREATE_CANDLE                                 = API_URL_BASE + "/galaxy/createPraise";
    public static final String CREATE_RECALL                                 = API_URL_BASE + "/galaxy/createRecall";
    public static final String GET_MORE_COMMENT                              = API_URL_BASE + "/story/getMoreCommet";
    public static final String GALAXY_GET_MORE_COMMENT                       = API_URL_BASE + "/galaxy/getMoreCommet";
    public static final String GET_MORE_STAR                                 = API_URL_BASE + "/story/getMoreStar";
    public static final String GALAXY_DELETE_RELATION                        = API_URL_BASE + "/galaxy/deleteFamily";
    public static final String DO_GALAXY_OPTION                              = API_URL_BASE + "/galaxy/share";
    public static final String REPORT_GALAXY                                 = API_URL_BASE + "/galaxy/tipOffs";

    /**
     * Both share the /story prefix. Their galaxy counterpart is DO_GALAXY_OPTION above, and the
     * garden one is SHARE_GARDEN below.
     */
    public static final String DO_STORY_OPTION                               = API_URL_BASE + "/story/share";
    public static final String DO_COMMENT_OPTION                             = API_URL_BASE + "/story/shareComment";

    /**
     * Group listing and detail live under /contact, the same segment as the friend list.
     */
    public static final String GET_GROUP_LIST                                = API_URL_BASE + "/contact/getGroupList";
    public static final String GET_GROUP_DETAIL                              = API_URL_BASE + "/contact/getGroupDetail";

    public static final String GET_FRIEND_LIST                               = API_URL_BASE + "/contact/getFamilyList";

    /**
     * Group comment actions. Each path reuses the comment-segment spelling of the galaxy and story
     * endpoints, so the strings must match the server exactly as written.
     */
    public static final String ADD_GROUP_COMMENT                             = API_URL_BASE + "/contact/createGroupCommet";
    public static final String GROUP_COMMENT_GOOD                            = API_URL_BASE + "/contact/createGroupCommetPraise";
    public static final String GROUP_COMMENT_REPLY_INFO                      = API_URL_BASE + "/contact/getGroupCommetReply";

    public static final String GET_GROUP_COMMENTS                            = API_URL_BASE + "/contact/getGroupCommet";

    /**
     * DELETE_COMMENT and STORY_DELETE_COMMENT end in the same final segment and differ only in
     * /contact versus /story.
     */
    public static final String DELETE_COMMENT                                = API_URL_BASE + "/contact/deleteGroupCommet";
    public static final String STORY_DELETE_COMMENT                          = API_URL_BASE + "/story/deleteGroupCommet";

    /**
     * The only two endpoints under /affection.
     */
    public static final String NEW_DYNAMIC_NUMBER                            = API_URL_BASE + "/affection/status";
    public static final String FRIEND_DYNAMIC_LIST                           = API_URL_BASE + "/affection/list";

    /**
     * Every relation-network call shares the /user/relation/network prefix. No path in this class
     * carries a placeholder segment.
     */
    public static final String RELATION_CREATE                               = API_URL_BASE + "/user/relation/network/create";
    public static final String SET_RELATION_NAME                             = API_URL_BASE + "/user/relation/network/setRalutation";
    public static final String RELATION_DELETE                               = API_URL_BASE + "/user/relation/network/delete";

    public static final String GET_ONE_RELATION_DATA                         = API_URL_BASE + "/user/relation/network/getOne";

    public static final String GET_RELATION_DATA                             = API_URL_BASE + "/user/relation/network/getList";

    /**
     * Group creation, membership and editing under /contact; EXIT_GROUP and INVITE_FRIENDS are the
     * other membership calls in this segment.
     */
    public static final String CREATE_GROUP                                  = API_URL_BASE + "/contact/createNewGroup";
    public static final String ADD_GROUP_APPLY                               = API_URL_BASE + "/contact/addGroup";

    public static final String GET_GROUP_PEOPLE                              = API_URL_BASE + "/contact/getGroupUser";
    public static final String DELETE_GROUP_PEOPLE                           = API_URL_BASE + "/contact/deleteGroupUser";

    public static final String MODIFY_GROUP_INFO                             = API_URL_BASE + "/contact/editGroup";

    /**
     * Album upload and fetch under /galaxy; DELETE_PIC near the end completes this set.
     */
    public static final String UPLOAD_GALAXY_PIC                             = API_URL_BASE + "/galaxy/uploadAlbum";
    public static final String GET_OLD_PICTURE                               = API_URL_BASE + "/galaxy/getAlbum";

    /**
     * The story list and the tab navigation that StoryFragment requests. STORY_COMMENT_NEW is the
     * only path with a single segment after the base.
     */
    public static final String STORY_LIST                                    = API_URL_BASE + "/story/getList";

    public static final String STORY_NAVI                                    = API_URL_BASE + "/story/getNav";

    public static final String STORY_COMMENT_NEW                             = API_URL_BASE + "/comment";

    /**
     * The four report-style paths use the same final segment under different prefixes:
     * REPORT_GALAXY under /galaxy, REPORT_GARDEN under /garden and REPORT_COMMENT under /contact.
     */
    public static final String INVITE_FRIENDS                                = API_URL_BASE + "/contact/pullInGroup";

    public static final String REPORT_GARDEN                                 = API_URL_BASE + "/garden/tipOffs";
    public static final String REPORT_COMMENT                                = API_URL_BASE + "/contact/tipOffs";

    /**
     * Exchange, giving and apply calls for galaxies all sit directly under /galaxy.
     */
    public static final String EXCHANGE_FLOWER                               = API_URL_BASE + "/galaxy/exchangeFlower";

    public static final String RELATION_APPLY                                = API_URL_BASE + "/galaxy/applyFamily";

    /**
     * Part of the /contact/group/star set, which GROUP_STAR_LIST and CREATE_GROUP_STAR further
     * down also use.
     */
    public static final String DELETE_GROUP_STAR                            = API_URL_BASE + "/contact/group/star/delete";
    public static final String GROUP_OWNER_STAR_LIST                         = API_URL_BASE + "/contact/group/star/getMyStar";

    /**
     * The /notice family: list, read, delete, control and status.
     */
    public static final String GET_MESSAGE_LIST                              = API_URL_BASE + "/notice/getList";

    public static final String MESSAGE_READ                                  = API_URL_BASE + "/notice/read";
    public static final String MESSAGE_DELETE                                = API_URL_BASE + "/notice/delete";

    public static final String MESSAGE_CONTROL                               = API_URL_BASE + "/notice/control";

    public static final String MESSAGE_STATUS                                = API_URL_BASE + "/notice/getStatus";

    /**
     * GIVE_FLOWER and FLOWER_RECORD are galaxy-scoped; the garden-scoped flower calls are
     * GARDEN_GIVE_FLOWER and GET_FLOWER_LIST.
     */
    public static final String GIVE_FLOWER                                   = API_URL_BASE + "/galaxy/giveFlower";

    public static final String FLOWER_RECORD                                 = API_URL_BASE + "/galaxy/getGiveFlowerList";

    /**
     * Shares its final segment with UPDATE_USER_AVATAR and differs only by the /galaxy versus
     * /user prefix.
     */
    public static final String UPLOAD_GALAXY_AVATAR                          = API_URL_BASE + "/galaxy/uploadAvatr";

    /**
     * Three paths under /contact/group/face, nested one level deeper than the other group calls.
     */
    public static final String JOIN_FACE                                     = API_URL_BASE + "/contact/group/face/joinFace";
    public static final String FACE_JOIN_GROUP                               = API_URL_BASE + "/contact/group/face/joinGroup";

    public static final String FACE_USERS                                    =  API_URL_BASE + "/contact/group/face/getUsers";

    /**
     * Friend application calls under /contact. FRIEND_APPLY_DELETE and FRIEND_APPLY_OPTION below
     * complete them.
     */
    public static final String FRIEND_APPLY                                  =  API_URL_BASE + "/contact/familyApply";
    public static final String FRIEND_APPLY_NUMBER                           =  API_URL_BASE + "/contact/familyApplyUnReadCount";
    public static final String FRIEND_APPLY_LIST                             =  API_URL_BASE + "/contact/familyApplyList";
    /**
     * CLOCKIN and GET_CLOCKIN_DAYS share /user, and SHARE_GARDEN is the garden counterpart of the
     * share paths.
     */
    public static final String CLOCKIN                                       =  API_URL_BASE + "/user/clockIn";
    public static final String GET_CLOCKIN_DAYS                              =  API_URL_BASE + "/user/getClockInDays";
    public static final String SHARE_GARDEN                                  =  API_URL_BASE + "/garden/share";
    /**
     * All HELP_ constants, plus DO_HELP_CONTRIBUTE, use the /public_good segment; the underscore
     * in that segment is part of the path.
     */
    public static final String HELP_INDEX                                    =  API_URL_BASE + "/public_good/getMain";
    public static final String HELP_GET_TYPE                                 =  API_URL_BASE + "/public_good/getType";
    public static final String HELP_LIST                                     =  API_URL_BASE + "/public_good/getList";
    public static final String HELP_USER_LIST                                =  API_URL_BASE + "/public_good/geContributetUsers";
    public static final String HELP_SCORE                                    =  API_URL_BASE + "/public_good/getUser";
    public static final String HELP_DETAIL                                   =  API_URL_BASE + "/public_good/getDetail";
    public static final String DO_HELP_CONTRIBUTE                            =  API_URL_BASE + "/public_good/contribute";
    public static final String HELP_ADD                                      =  API_URL_BASE + "/public_good/create";
    /**
     * Task endpoints share /user/task, with NEW_GUIDE, GET_TASK_NEW, GET_AWARD and GET_TASK_TODAY
     * each adding one segment.
     */
    public static final String NEW_GUIDE                                     =  API_URL_BASE + "/user/task/finishNewGuide";
    public static final String GET_TASK_NEW                                  =  API_URL_BASE + "/user/task/getNew";
    public static final String GET_AWARD                                     =  API_URL_BASE + "/user/task/receiveByNew";
    public static final String GET_TASK_TODAY                                =  API_URL_BASE + "/user/task/getToday";
    public static final String FRIEND_APPLY_DELETE                           =  API_URL_BASE + "/contact/deleteFamilyApply";
    public static final String FRIEND_APPLY_OPTION                           =  API_URL_BASE + "/contact/operateFamilyApply";
    /**
     * Background music for a galaxy, under /galaxy like its neighbours.
     */
    public static final String BGM                                           =  API_URL_BASE + "/galaxy/bgm";

    /**
     * Galaxy permission, memoir and builder calls. EDIT_GALAXY is the exception here and uses
     * /star.
     */
    public static final String GALAXY_RELATION_APPLY_OPTION                  =  API_URL_BASE + "/galaxy/applyAgree";
    public static final String GALAXY_RELATION_APPLY_READ                  =  API_URL_BASE + "/galaxy/applyStatusChange";
    public static final String SET_PERMISSION                                =  API_URL_BASE + "/galaxy/setPermission";
    public static final String CREATE_MEMORY                                 =  API_URL_BASE + "/galaxy/createMemoir";
    public static final String GET_MEMORY                                    =  API_URL_BASE + "/galaxy/getMemoirList";
    public static final String GET_MEMORY_DETAIL                             =  API_URL_BASE + "/galaxy/getMemoirDetail";
    public static final String EDIT_GALAXY                                   =  API_URL_BASE + "/star/editStar";
    public static final String INVITE_FRIEND_TO_GALAXY                       =  API_URL_BASE + "/galaxy/createFamily";
    public static final String GET_BUILDING_DETAIL                           =  API_URL_BASE + "/galaxy/getBuilder";
    /**
     * The deepest path in this class, three segments below /system.
     */
    public static final String DIARY_PIC                                     =  API_URL_BASE + "/system/diary_motto/getOneByDate";
    /**
     * Story detail, comment, praise and moving calls, all directly under /story.
     */
    public static final String STORY_DETAIL                                  =  API_URL_BASE + "/story/getDetail";
    public static final String STORY_DETAIL_COMMENT                          =  API_URL_BASE + "/story/createCommet";
    public static final String COMMENT_ZAN                                   =  API_URL_BASE + "/story/createCommetPraise";
    public static final String CREATE_STORY_MOVING                           =  API_URL_BASE + "/story/createMoving";
    /**
     * Group background and star lists under /contact/group, split into /bg and /star subsegments.
     */
    public static final String GROUP_BG_SELECT                               =  API_URL_BASE + "/contact/group/bg/selectBg";
    public static final String GROUP_USER_BG                                 =  API_URL_BASE + "/contact/group/bg/getBg";
    public static final String GROUP_STAR_LIST                               =  API_URL_BASE + "/contact/group/star/getList";
    public static final String GROUP_BG_LIST                                 =  API_URL_BASE + "/contact/group/bg/getList";
    /**
     * The top-up list lives under /combo, while both purchase calls share /user/order.
     */
    public static final String CHARGE_AMOUNT_LIST                            =  API_URL_BASE + "/combo/acoin/getList";
    public static final String ALI_CHARGE                                    =  API_URL_BASE + "/user/order/buy_acoin";
    public static final String ALI_BUY_FLOWER                                =  API_URL_BASE + "/user/order/buy_flower";
    /**
     * The statistics twins differ only in the /story versus /galaxy prefix.
     */
    public static final String STORY_DETAIL_STATISTICS                       =  API_URL_BASE + "/story/getDetailStatistics";
    public static final String GALAXY_DETAIL_STATISTICS                      =  API_URL_BASE + "/galaxy/getDetailStatistics";

    /**
     * The /garden family: edit, flowers, comments, praise, creation, listing, photos, moving,
     * detail and deletion.
     */
    public static final String EDIT_GARDEN                                   =  API_URL_BASE + "/garden/edit";
    public static final String GET_FLOWER_LIST                               =  API_URL_BASE + "/garden/getFlowerList";
    public static final String GET_FLOWER_COMBO                              =  API_URL_BASE + "/garden/getFlowerCombo";
    public static final String GARDEN_GIVE_FLOWER                            =  API_URL_BASE + "/garden/giveFlower";
    public static final String GARDEN_GET_MORE_COMMENT                       =  API_URL_BASE + "/garden/getMoreCommet";
    public static final String GARDEN_DO_COMMENT                             =  API_URL_BASE + "/garden/createCommet";
    public static final String GARDEN_CREATE_CANDLE                          =  API_URL_BASE + "/garden/createPraise";
    public static final String GARDEN_COMMENT_ZAN                            =  API_URL_BASE + "/garden/createCommetPraise";
    public static final String CREATE_GARDEN                                 =  API_URL_BASE + "/garden/create";
    public static final String GET_GARDEN_LIST                               =  API_URL_BASE + "/garden/getList";
    public static final String GARDEN_GET_STAR                               =  API_URL_BASE + "/garden/getStar";
    public static final String GARDEN_UPLOAD_PHOTO                           =  API_URL_BASE + "/garden/uploadPhoto";
    public static final String GARDEN_CREATE_RECALL                          =  API_URL_BASE + "/garden/createMoving";
    public static final String GET_GARDEN_DETAIL                             =  API_URL_BASE + "/garden/getDetail";
    public static final String DELETE_GARDEN                                 = API_URL_BASE + "/garden/delete";

    /**
     * Mixed endpoints whose constants appear here rather than beside others of their segment, such
     * as DELETE_MY_FOOT for /foot and GET_MODIFY_PWD_CODE for /sms.
     */
    public static final String GET_HOT_GROUP_LIST                            = API_URL_BASE + "/contact/hotGroup";
    public static final String DELETE_MY_FOOT                                = API_URL_BASE + "/foot/delete";

    public static final String GET_MODIFY_PWD_CODE                           = API_URL_BASE + "/sms/modifyPwd";

    public static final String UPDATE_USER_AVATAR                            = API_URL_BASE + "/user/uploadAvatr";

    public static final String INVITE_REGISTER                               = API_URL_BASE + "/sms/user/recommend";

    public static final String NAME_VERIFY                                   = API_URL_BASE + "/user/checkCertification";

    /**
     * Adds creation to the /contact/group/star set declared earlier.
     */
    public static final String CREATE_GROUP_STAR                             = API_URL_BASE + "/contact/group/star/create";

    /**
     * CREATE_STORY_CANDLE is the /story counterpart of CREATE_CANDLE and GARDEN_CREATE_CANDLE.
     */
    public static final String CREATE_STORY_CANDLE                           = API_URL_BASE + "/story/createPraise";
    public static final String EXIT_GROUP                                    = API_URL_BASE + "/contact/quitGroup";

    /**
     * Deletion and editing for the galaxy album and memoirs, matching UPLOAD_GALAXY_PIC and
     * CREATE_MEMORY above.
     */
    public static final String DELETE_PIC                                    = API_URL_BASE + "/galaxy/deleteAlbum";
    public static final String DELETE_MEMORY                                 = API_URL_BASE + "/galaxy/deleteMemoir";
    public static final String EDIT_MEMORY                                   = API_URL_BASE + "/galaxy/editMemoir";

}
