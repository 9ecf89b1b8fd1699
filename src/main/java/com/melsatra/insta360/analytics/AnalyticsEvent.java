/*
 * Defines a fixed set of analytics events, each holding a string ID that getEventId returns. Each
 * constant passes its own name, spelled exactly the same way, as that ID, so name() and
 * getEventId() agree for every value. Because the compiler keeps constant names unique, the IDs
 * are unique as well. The constants are grouped by prefixes such as Community_, CameraPage_ and
 * PlaybackPage_, with blank lines between clusters. The grouping and spacing have no effect on
 * behavior, and the only per-constant state is the ID set once by the constructor.
 */
package com.melsatra.insta360.analytics;

/**
 * Declaration order fixes ordinal() and the order of values(): Community_ClickUploadFAB has
 * ordinal 0 and Community_ExploreSubmmit ordinal 1. Inserting a constant anywhere shifts the
 * ordinal of every constant after it, while leaving every event ID unchanged.
 */
public enum AnalyticsEvent {
    /**
     * Each literal keeps its constant's exact spelling and case. Changing only the name or only
     * the string would make name() and getEventId() disagree for that value, and
     * valueOf(getEventId()) would then fail for it.
     */
    Community_ClickUploadFAB("Community_ClickUploadFAB"),
    Community_ExploreSubmmit("Community_ExploreSubmmit"),
    Community_Click360Album("Community_Click360Album"),
    Community_ClickAnimationAlbum("Community_ClickAnimationAlbum"),
    Community_ClickiPhoneAlbum("Community_ClickiPhoneAlbum"),
    Community_ClickQuitUpload("Community_ClickQuitUpload"),
    Community_ClickHotTab("Community_ClickHotTab"),
    Community_ClickNewTab("Community_ClickNewTab"),
    Community_ClickFollowTab("Community_ClickFollowTab"),
    Community_ClickCover("Community_ClickCover"),
    Community_ViewCover("Community_ViewCover"),
    Community_PlayNon360video("Community_PlayNon360video"),
    Community_ClickNormalVideoPlay("Community_ClickNormalVideoPlay"),
    Community_ClickNormalVideoPause("Community_ClickNormalVideoPause"),
    Community_ClickPlayNormalVideo("Community_ClickPlayNormalVideo"),
    Community_ClickNormalSound("Community_ClickNormalSound"),
    Community_Click360Sound("Community_Click360Sound"),
    Community_ClickPhotoViewMode("Community_ClickPhotoViewMode"),
    Community_ClickVideoViewMode("Community_ClickVideoViewMode"),
    Community_ClickLike("Community_ClickLike"),
    Community_CancelLike("Community_CancelLike"),
    Community_ClickCommentButton("Community_ClickCommentButton"),
    Community_CommentSuccess("Community_CommentSuccess"),
    Community_ClickDeleteComment("Community_ClickDeleteComment"),
    Community_ClickCommetText("Community_ClickCommetText"),
    Community_ClickViewMoreCommentButton("Community_ClickViewMoreCommentButton"),
    Community_ClickFollowButton("Community_ClickFollowButton"),
    Community_ClickCancelFollowButton("Community_ClickCancelFollowButton"),
    Community_ClickReport("Community_ClickReport"),
    Community_ClickShare("Community_ClickShare"),
    Community_ClickEntryProfilePage("Community_ClickEntryProfilePage"),
    Community_ClickBanner("Community_ClickBanner"),
    Community_ClickHowtomake("Community_ClickHowtomake"),
    /**
     * The Stay constants carry nothing but their ID. The enum holds no duration or count, so any
     * figure reported with such an event has to travel outside this type.
     */
    Community_StayFollow("Community_StayFollow"),

    Community_StayFeatured("Community_StayFeatured"),
    Community_StayNew("Community_StayNew"),


    /**
     * Community_ExploreLoadNew and Community_ExploreLoad are distinct values with distinct IDs
     * even though one name begins with the other. An exact string lookup tells them apart, but
     * startsWith("Community_ExploreLoad") matches both.
     */
    Community_Explore("Community_Explore"),
    Community_ExploreLoadNew("Community_ExploreLoadNew"),
    Community_ExploreLoad("Community_ExploreLoad"),

    /**
     * valueOf is case-sensitive and needs the full name. A lookup with "community_search" throws
     * IllegalArgumentException rather than returning Community_Search, and Community_Search,
     * Community_EnterSearch and Community_EnterSearchResult are three separate results.
     */
    Community_Search("Community_Search"),
    Community_EnterSearch("Community_EnterSearch"),
    Community_ClickHistory("Community_ClickHistory"),
    Community_DeleteHistory("Community_DeleteHistory"),
    Community_MoreHistory("Community_MoreHistory"),
    Community_DeleteAllHistory("Community_DeleteAllHistory"),
    Community_ClickPopularTag("Community_ClickPopularTag"),
    Community_QuitSearch("Community_QuitSearch"),
    Community_EnterSearchResult("Community_EnterSearchResult"),
    Community_SearchPageBanner("Community_SearchPageBanner"),
    Community_SearchPageClickBanner("Community_SearchPageClickBanner"),
    Community_SearchPageClickHot("Community_SearchPageClickHot"),
    Community_SearchPageClickRecent("Community_SearchPageClickRecent"),
    Community_SearchPageMore("Community_SearchPageMore"),
    Community_SearchPageClickMore("Community_SearchPageClickMore"),
    Community_SearchPageDescription("Community_SearchPageDescription"),

    /**
     * Submit-style IDs appear in several places (Community_ExploreSubmmit,
     * Community_WebviewSubmmit and the two search-result ones below). Each is its own value, so
     * code matching one does not catch the others.
     */
    Community_WebviewSubmmit("Community_WebviewSubmmit"),

    Community_SearchResultPageSubmmit("Community_SearchResultPageSubmmit"),
    Community_SearchResultListPageSubmmit("Community_SearchResultListPageSubmmit"),
    Community_DoubleClickLike("Community_DoubleClickLike"),
    Community_EnterOnePost("Community_EnterOnePost"),

    /**
     * The CommunityPlay_ prefix differs from Community_ at the tenth character.
     * startsWith("Community_") therefore skips these five, while startsWith("Community") matches
     * both groups.
     */
    CommunityPlay_ClickBlankClose("CommunityPlay_ClickBlankClose"),
    CommunityPlay_ClickSlideLast("CommunityPlay_ClickSlideLast"),
    CommunityPlay_ClickSlideNext("CommunityPlay_ClickSlideNext"),
    CommunityPlay_ClickViewMode("CommunityPlay_ClickViewMode"),
    CommunityPlay_Like("CommunityPlay_Like"),
    
    /**
     * This block has twelve constants. Every one after Freecapture_ClickFreecapture follows the
     * form Freecapture_ClickFc..., so a filter on "Freecapture_ClickFc" returns eleven of them.
     */
    Freecapture_ClickFreecapture("Freecapture_ClickFreecapture"),
    Freecapture_ClickFcRatio("Freecapture_ClickFcRatio"),
    Freecapture_ClickFcAutoTrackBtn("Freecapture_ClickFcAutoTrackBtn"),
    Freecapture_ClickFcAutoTrackRecord("Freecapture_ClickFcAutoTrackRecord"),
    Freecapture_ClickFcAutoTrack("Freecapture_ClickFcAutoTrack"),
    Freecapture_ClickFcMusic("Freecapture_ClickFcMusic"),
    Freecapture_ClickFcMusicSure("Freecapture_ClickFcMusicSure"),
    Freecapture_ClickFcRecord("Freecapture_ClickFcRecord"),
    Freecapture_ClickFcDelete("Freecapture_ClickFcDelete"),
    Freecapture_ClickFcSlide("Freecapture_ClickFcSlide"),
    Freecapture_ClickFcPreview("Freecapture_ClickFcPreview"),
    Freecapture_ClickFcSave("Freecapture_ClickFcSave"),

    /**
     * Camera page block, listed in the same order as its IDs. Nothing here links a click constant
     * to its success constant; each is a separate value.
     */
    CameraPage_Enter("CameraPage_Enter"),
    CameraPage_ClickConnectionProblemBtn("CameraPage_ClickConnectionProblemBtn"),
    CameraPage_SwitchToRecordMode("CameraPage_SwitchToRecordMode"),
    CameraPage_SwitchToPhotoMode("CameraPage_SwitchToPhotoMode"),
    CameraPage_SwitchToLiveMode("CameraPage_SwitchToLiveMode"),
    /**
     * This constant and its ID begin with DameraPage_. A filter on "CameraPage_" leaves it out,
     * even though it sits with the camera mode switches.
     */
    DameraPage_SwitchToLiveAnimationMode("DameraPage_SwitchToLiveAnimationMode"),
    CameraPage_ClickConnectBluetooth("CameraPage_ClickConnectBluetooth"),
    /**
     * These three constants have no page prefix, so grouping by the text before the first
     * underscore sends them to other groups. For VideoSelect2_5K60fps, that text is
     * "VideoSelect2".
     */
    ConnectBluetoothSuccess("ConnectBluetoothSuccess"),
    VideoSelect2_5K60fps("VideoSelect2_5K60fps"),
    VideoSelect4K30fps("VideoSelect4K30fps"),
    CameraPage_ClickLiveBtn("CameraPage_ClickLiveBtn"),
    CameraPage_ClickTakePhotoBtn("CameraPage_ClickTakePhotoBtn"),
    CameraPage_CaptureSuccess("CameraPage_CaptureSuccess"),
    CameraPage_ClickRecordBtn("CameraPage_ClickRecordBtn"),
    CameraPage_RecordSuccess("CameraPage_RecordSuccess"),
    CameraPage_RecordStopQucik("CameraPage_RecordStopQucik"),
    CameraPage_EnterAlbumPageViaThumbnailAfterTakePhoto("CameraPage_EnterAlbumPageViaThumbnailAfterTakePhoto"),
    CameraPage_EnterAlbumPageViaThumbnailAfterRecord("CameraPage_EnterAlbumPageViaThumbnailAfterRecord"),
    CameraPage_Click360LiveBtn("CameraPage_Click360LiveBtn"),
    CameraPage_ClickAnimationLiveBtn("CameraPage_ClickAnimationLiveBtn"),
    /**
     * These four constants and their IDs begin with CameraPgae_. A prefix filter on "CameraPage_"
     * does not return them, while they still sit next to the other live-button events.
     */
    CameraPgae_ClickLiveBtnWithFB("CameraPgae_ClickLiveBtnWithFB"),
    CameraPgae_ClickLiveBtnWithYoutube("CameraPgae_ClickLiveBtnWithYoutube"),
    CameraPgae_ClickLiveBtnWithWeibo("CameraPgae_ClickLiveBtnWithWeibo"),
    CameraPgae_ClickLiveBtnWithOther("CameraPgae_ClickLiveBtnWithOther"),
    CameraPage_LiveAuthorizeSuccess("CameraPage_LiveAuthorizeSuccess"),
    CameraPage_LivePushSuccess("CameraPage_LivePushSuccess"),
    CameraPage_YoutubeCreateRoomSuccess("CameraPage_YoutubeCreateRoomSuccess"),
    CameraPage_StopLive("CameraPage_StopLive"),
    CameraPage_StopLiveSuccess("CameraPage_StopLiveSuccess"),

    /**
     * Each listed choice gets its own constant. Supporting another choice means adding another
     * constant with a matching literal, because nothing here builds an event from a parameter.
     */
    CameraPage_ChoosePlatformClickFB("CameraPage_ChoosePlatformClickFB"),
    CameraPage_ChoosePlatformClickYoutube("CameraPage_ChoosePlatformClickYoutube"),
    CameraPage_ChoosePlatformClickPeriscope("CameraPage_ChoosePlatformClickPeriscope"),
    CameraPage_ChoosePlatformClickWeibo("CameraPage_ChoosePlatformClickWeibo"),
    CameraPage_ChoosePlatformClickOther("CameraPage_ChoosePlatformClickOther"),

    CameraPage_ClickLinkToFB("CameraPage_ClickLinkToFB"),
    CameraPage_LinkToFBSuccess("CameraPage_LinkToFBSuccess"),

    CameraPage_LiveToFBTimeline("CameraPage_LiveToFBTimeline"),
    CameraPage_LiveToFBGroup("CameraPage_LiveToFBGroup"),
    CameraPage_LiveToFBPage("CameraPage_LiveToFBPage"),

    CameraPage_ClickLinkToYoutube("CameraPage_ClickLinkToYoutube"),
    CameraPage_LinkToYoutubeSuccess("CameraPage_LinkToYoutubeSuccess"),

    CameraPage_LinkToWeibo("CameraPage_LinkToWeibo"),
    CameraPage_LinkToWeiboSuccess("CameraPage_LinkToWeiboSuccess"),
    /**
     * The stop events form two parallel sets of five, one without and one with Animation in the
     * name. Each combination of choice and mode therefore has its own ID.
     */
    CameraPage_FacebookLiveStop("CameraPage_FacebookLiveStop"),
    CameraPage_PeriscopeLiveStop("CameraPage_PeriscopeLiveStop"),
    CameraPage_YoutubeLiveStop("CameraPage_YoutubeLiveStop"),
    CameraPage_WeiboLiveStop("CameraPage_WeiboLiveStop"),
    CameraPage_RTMPLiveStop("CameraPage_RTMPLiveStop"),

    CameraPage_FacebookAnimationLiveStop("CameraPage_FacebookAnimationLiveStop"),
    CameraPage_PeriscopeAnimationLiveStop("CameraPage_PeriscopeAnimationLiveStop"),
    CameraPage_YoutubeAnimationLiveStop("CameraPage_YoutubeAnimationLiveStop"),
    CameraPage_WeiboAnimationLiveStop("CameraPage_WeiboAnimationLiveStop"),
    CameraPage_RTMPAnimationLiveStop("CameraPage_RTMPAnimationLiveStop"),

    /**
     * Album constants sit next to the two ShareAlbum_ constants. Those two use a different prefix,
     * so startsWith("AlbumPage_") excludes them.
     */
    AlbumPage_Enter("AlbumPage_Enter"),
    AlbumPage_Share("AlbumPage_Share"),
    AlbumPage_ShareAlbum("AlbumPage_ShareAlbum"),
    AlbumPage_MultiSelect("AlbumPage_MultiSelect"),
    AlbumPage_MultiExport("AlbumPage_MultiExport"),
    AlbumPage_SelectAll("AlbumPage_SelectAll"),
    AlbumPage_Delete("AlbumPage_Delete"),
    AlbumPage_DownloadSample("AlbumPage_DownloadSample"),
    AlbumPage_DownloadSampleSuccess("AlbumPage_DownloadSampleSuccess"),
    ShareAlbum_Sequence("ShareAlbum_Sequence"),
    ShareAlbum_Share("ShareAlbum_Share"),

    /**
     * The blank lines between these profile constants are layout only. Ordinals count constants,
     * not lines, so ProfilePage_ClickFollowingList is simply the next ordinal after
     * ProfilePage_EntryProfileEditPage.
     */
    ProfilePage_EntryProfileEditPage("ProfilePage_EntryProfileEditPage"),

    ProfilePage_ClickFollowingList("ProfilePage_ClickFollowingList"),

    ProfilePage_ClickFollowerList("ProfilePage_ClickFollowerList"),

    ProfilePage_ClickMyFavoriteList("ProfilePage_ClickMyFavoriteList"),

    ProfilePage_ClickCustomProfilePageFollowButton("ProfilePage_ClickCustomProfilePageFollowButton"),

    ProfilePage_ClickMultiSelect("ProfilePage_ClickMultiSelect"),

    ProfilePage_ClickSetPrivacy("ProfilePage_ClickSetPrivacy"),

    ProfilePage_ClickDelete("ProfilePage_ClickDelete"),

    ProfilePage_ClickPublicPostToCommunity("ProfilePage_ClickPublicPostToCommunity"),

    ProfilePage_ClickCancelPublicPost("ProfilePage_ClickCancelPublicPost"),

    /**
     * Each edited field has its own constant rather than one event with a field argument. The enum
     * carries no data beyond the ID.
     */
    ProfileEditPage_ChangeAvatar("ProfileEditPage_ChangeAvatar"),

    ProfileEditPage_ChangeNickname("ProfileEditPage_ChangeNickname"),

    ProfileEditPage_ChangeDescription("ProfileEditPage_ChangeDescription"),

    ProfileEditPage_ChangeSex("ProfileEditPage_ChangeSex"),

    /**
     * Settings and logo constants mix three prefixes (SettingPage_, LogoChoosePage_, LogoPage_),
     * so no single prefix selects the whole block.
     */
    SettingPage_Enter("SettingPage_Enter"),
    SettingPage_BindFbAccount("SettingPage_BindFbAccount"),
    SettingPage_BindGoogleAccount("SettingPage_BindGoogleAccount"),
    SettingPage_BindPeriscopeAccount("SettingPage_BindPeriscopeAccount"),
    SettingPage_BindWeiboAccount("SettingPage_BindWeiboAccount"),
    SettingPage_SelectLogo("SettingPage_SelectLogo"),
    LogoChoosePage_AddLogo("LogoChoosePage_AddLogo"),
    LogoChoosePage_SelectPhoto_ClickNext("LogoChoosePage_SelectPhoto_ClickNext"),
    LogoChoosePage_EditLogo_Apply("LogoChoosePage_EditLogo_Apply"),
    LogoChoosePage_ClickEditLogo("LogoChoosePage_ClickEditLogo"),
    LogoChoosePage_ClickDeleteLogo("LogoChoosePage_ClickDeleteLogo"),
    LogoPage_SelectComplete("LogoPage_SelectComplete"),
    /**
     * One ClickTripleClickSetting constant is followed by four SelectTripleClickIs constants. Each
     * choice is a distinct ID, not a value attached to a shared event.
     */
    ClickTripleClickSetting("ClickTripleClickSetting"),
    SelectTripleClickIsTimelapse("SelectTripleClickIsTimelapse"),
    SelectTripleClickIsTimerShooting("SelectTripleClickIsTimerShooting"),
    SelectTripleClickIsBulletTime("SelectTripleClickIsBulletTime"),
    SelectTripleClickIsIntervalShooting("SelectTripleClickIsIntervalShooting"),
    /**
     * The calibration, Bluetooth-match and SD-format constants here have no page prefix. FormatSD
     * and FormatSDSuccess stay distinct from SDMode_ClickFormat and SDMode_FormatSuccess further
     * down.
     */
    ClickCalibratePage("ClickCalibratePage"),
    ClickStartCalibrate("ClickStartCalibrate"),
    CalibrateSuccess("CalibrateSuccess"),
    SelectBluetooth("SelectBluetooth"),
    MatchBluetoothSuccess("MatchBluetoothSuccess"),
    FormatSD("FormatSD"),
    FormatSDSuccess("FormatSDSuccess"),
    ClickGyroCalirate("ClickGyroCalirate"),
    GyroCalibrateComplete("GyroCalibrateComplete"),

    /**
     * FirmwareUpdateSuccess lacks the AboutPage_ prefix, so a filter on "AboutPage_" returns three
     * of these four.
     */
    AboutPage_AppUpdate("AboutPage_AppUpdate"),
    AboutPage_FirmwareUpdate("AboutPage_FirmwareUpdate"),
    FirmwareUpdateSuccess("FirmwareUpdateSuccess"),
    AboutPage_PurchaseOne("AboutPage_PurchaseOne"),


    /**
     * The digits in Waterproof_Photo1 to Waterproof_Photo3 are part of the names. Code that builds
     * a name can resolve it with valueOf: "Waterproof_Photo" + 2 gives Waterproof_Photo2, while +
     * 4 throws IllegalArgumentException.
     */
    ClickWaterproofCalibrate("ClickWaterproofCalibrate"),
    Waterproof_Bluetoothlinked("Waterproof_Bluetoothlinked"),
    Waterproof_Photo1("Waterproof_Photo1"),
    Waterproof_Photo2("Waterproof_Photo2"),
    Waterproof_Photo3("Waterproof_Photo3"),
    WaterproofSuccess("WaterproofSuccess"),

    /**
     * The SwitchMode_ constants are six distinct values. Any ordering among them comes from
     * callers; the enum imposes none.
     */
    SwitchMode_Click("SwitchMode_Click"),
    SwitchMode_ConnectCamera("SwitchMode_ConnectCamera"),
    SwitchMode_ConnectCameraSuccess("SwitchMode_ConnectCameraSuccess"),
    SwitchMode_OldFirmware("SwitchMode_OldFirmware"),
    SwitchMode_ClickSwitch("SwitchMode_ClickSwitch"),
    SwitchMode_Success("SwitchMode_Success"),

    SDMode_CaptureAlert("SDMode_CaptureAlert"),
    SDMode_CaptureClickFormat("SDMode_CaptureClickFormat"),
    SDMode_SettingPageClickFormat("SDMode_SettingPageClickFormat"),
    SDMode_ClickFormat("SDMode_ClickFormat"),
    SDMode_FormatSuccess("SDMode_FormatSuccess"),

    /**
     * PlaybackPage_ClickWaterproof0 and PlaybackPage_ClickWaterproof1 also embed their digit in
     * the name and the ID, so building "PlaybackPage_ClickWaterproof" + index works with valueOf
     * only for 0 and 1.
     */
    PlaybackPage_Enter("PlaybackPage_Enter"),


    PlaybackPage_ViewPhoto("PlaybackPage_ViewPhoto"),
    PlaybackPage_ClickScreenshoot("PlaybackPage_ClickScreenshoot"),
    PlaybackPage_SavePhotoBeauty("PlaybackPage_SavePhotoBeauty"),
    PlaybackPage_ClickBeauty("PlaybackPage_ClickBeauty"),
    PlaybackPage_SavePhotoFilter("PlaybackPage_SavePhotoFilter"),
    PlaybackPage_ClickFilter("PlaybackPage_ClickFilter"),
    PlaybackPage_ViewPhotoChangeMode("PlaybackPage_ViewPhotoChangeMode"),
    PlaybackPage_ViewVideo("PlaybackPage_ViewVideo"),
    PlaybackPage_ViewVideoDone("PlaybackPage_ViewVideoDone"),
    PlaybackPage_SaveVideoBeauty("PlaybackPage_SaveVideoBeauty"),
    PlaybackPage_SaveVideoFilter("PlaybackPage_SaveVideoFilter"),
    PlaybackPage_ViewVideoChangeMode("PlaybackPage_ViewVideoChangeMode"),
    PlaybackPage_SwitchToVRMode("PlaybackPage_SwitchToVRMode"),
    PlaybackPage_SwitchToNormalMode("PlaybackPage_SwitchToNormalMode"),
    PlaybackPage_SwitchToGyroController("PlaybackPage_SwitchToGyroController"),
    PlaybackPage_EnterFromCameraPageClickShareImage("PlaybackPage_EnterFromCameraPageClickShareImage"),
    PlaybackPage_EnterFromAlbumPageClickShareImage("PlaybackPage_EnterFromAlbumPageClickShareImage"),
    PlaybackPage_EnterFromCameraPageClickShareVideo("PlaybackPage_EnterFromCameraPageClickShareVideo"),
    PlaybackPage_EnterFromAlbumPageClickShareVideo("PlaybackPage_EnterFromAlbumPageClickShareVideo"),
    PlaybackPage_PhotoPageClickShare("PlaybackPage_PhotoPageClickShare"),
    PlaybackPage_VideoPageClickShare("PlaybackPage_VideoPageClickShare"),
    PlaybackPage_ViewPhotoSelectPlatform("PlaybackPage_ViewPhotoSelectPlatform"),
    PlaybackPage_ViewVideoSelectPlatform("PlaybackPage_ViewVideoSelectPlatform"),
    PlaybackPage_OpenAutoImageCalibration("PlaybackPage_OpenAutoImageCalibration"),
    PlaybackPage_CloseAutoImageCalibration("PlaybackPage_CloseAutoImageCalibration"),
    PlaybackPage_ClickEnterStickerMode("PlaybackPage_ClickEnterStickerMode"),
    PlaybackPage_ClickExitStickerMode("PlaybackPage_ClickExitStickerMode"),
    PlaybackPage_ClickFinishSticker("PlaybackPage_ClickFinishSticker"),
    PlaybackPage_ClickAutoSticker("PlaybackPage_ClickAutoSticker"),
    PlaybackPage_ClickWaterproof0("PlaybackPage_ClickWaterproof0"),
    PlaybackPage_ClickWaterproof1("PlaybackPage_ClickWaterproof1"),
    PlaybackPage_360PhotoExport("PlaybackPage_360PhotoExport"),
    PlaybackPage_360VideoExport("PlaybackPage_360VideoExport"),

    /**
     * Upload-success constants come in plain and Fb variants sharing a stem, such as
     * SharePage_PanoVideoUploadSuccess and SharePage_FbPanoVideoUploadSuccess. They are unrelated
     * values as far as this enum is concerned.
     */
    SharePage_PanoImageClickShareBtn("SharePage_PanoImageClickShareBtn"),
    SharePage_LittlePlanetPhotoClickShareBtn("SharePage_LittlePlanetPhotoClickShareBtn"),
    SharePage_TemplateAnimationClickShareBtn("SharePage_TemplateAnimationClickShareBtn"),
    SharePage_PhotoShareTypeClickShareBtn("SharePage_PhotoShareTypeClickShareBtn"),
    SharePage_VideoShareTypeClickShareBtn("SharePage_VideoShareTypeClickShareBtn"),
    SharePage_CapturedVideoClickShareBtn("SharePage_CapturedVideoClickShareBtn"),
    SharePage_PanoVideoClickShareBtn("SharePage_PanoVideoClickShareBtn"),
    SharePage_PanoPhotoUploadSuccess("SharePage_PanoPhotoUploadSuccess"),
    SharePage_PanoVideoUploadSuccess("SharePage_PanoVideoUploadSuccess"),
    SharePage_FbPanoPhotoUploadSuccess("SharePage_FbPanoPhotoUploadSuccess"),
    SharePage_FbPanoVideoUploadSuccess("SharePage_FbPanoVideoUploadSuccess"),
    SharePage_FbLittlePlanetPhotoUploadSuccess("SharePage_FbLittlePlanetPhotoUploadSuccess"),
    SharePage_FbTemplateAnimationUploadSuccess("SharePage_FbTemplateAnimationUploadSuccess"),
    SharePage_FbWideAngleVideoUploadSuccess("SharePage_FbWideAngleVideoUploadSuccess"),

    SharePage_ShareFacebookPanoVideo("SharePage_ShareFacebookPanoVideo"),

    SharePage_ClickHotTagButton("SharePage_ClickHotTagButton"),
    SharePage_ChooseHotTag("SharePage_ChooseHotTag"),
    SharePage_Non360_ShareVideo("SharePage_Non360_ShareVideo"),
    SharePage_Non360_SharePhoto("SharePage_Non360_SharePhoto"),
    SharePage_PhotoExport("SharePage_PhotoExport"),
    SharePage_VideoExport("SharePage_VideoExport"),
    SharePage_Cover("SharePage_Cover"),
    SharePage_CoverConfirm("SharePage_CoverConfirm"),
    /**
     * Connection_Success and Connection_Disconnect sit at the end of the share block but share no
     * prefix with it.
     */
    Connection_Success("Connection_Success"),
    Connection_Disconnect("Connection_Disconnect"),

    /**
     * Login and registration outcomes are separate constants, for example User_LoginSuccess and
     * User_LoginFailed. A caller picks one value per outcome rather than passing a result flag.
     */
    User_EnterLoginPageByClickLogin("User_EnterLoginPageByClickLogin"),
    User_EnterLoginPageByPublished("User_EnterLoginPageByPublished"),
    User_EnterLoginPageByStartSharing("User_EnterLoginPageByStartSharing"),
    User_LoginSuccess("User_LoginSuccess"),
    User_LoginFailed("User_LoginFailed"),
    User_ClickForgetPwd("User_ClickForgetPwd"),
    User_ResetPwdFailed("User_ResetPwdFailed"),
    User_ResetPwdSuccess("User_ResetPwdSuccess"),
    User_ClickRegister("User_ClickRegister"),
    User_ClickEmailRegister("User_ClickEmailRegister"),
    User_EmailAlreadyRegistered("User_EmailAlreadyRegistered"),
    User_RegisterEmailFailed("User_RegisterEmailFailed"),
    User_RegisterEmailSuccess("User_RegisterEmailSuccess"),
    User_RegisterSuccess("User_RegisterSuccess"),
    /**
     * Two prefixes share this block. startsWith("BluetoothPage_") returns eight of these fifteen
     * constants and startsWith("Bluetooth_") the other seven, because "BluetoothPage_" does not
     * begin with "Bluetooth_".
     */
    BluetoothPage_ClickTakePhotoBtn("BluetoothPage_ClickTakePhotoBtn"),
    BluetoothPage_CaptureSuccess("BluetoothPage_CaptureSuccess"),
    BluetoothPage_ClickRecordBtn("BluetoothPage_ClickRecordBtn"),
    BluetoothPage_RecordSuccess("BluetoothPage_RecordSuccess"),
    BluetoothPage_RecordStopQucik("BluetoothPage_RecordStopQucik"),
    BluetoothPage_SwitchToIntervalShooting("BluetoothPage_SwitchToIntervalShooting"),
    BluetoothPage_SwitchToTimelapse("BluetoothPage_SwitchToTimelapse"),
    BluetoothPage_SwitchToRecordMode("BluetoothPage_SwitchToRecordMode"),
    Bluetooth_SwitchToPhotoMode("Bluetooth_SwitchToPhotoMode"),
    Bluetooth_LogRecord("Bluetooth_LogRecord"),
    Bluetooth_RawCapture("Bluetooth_RawCapture"),
    Bluetooth_TimelapseTotalTime("Bluetooth_TimelapseTotalTime"),
    Bluetooth_TimelapseFrameInterval("Bluetooth_TimelapseFrameInterval"),
    Bluetooth_IntervalShootingTotalTime("Bluetooth_IntervalShootingTotalTime"),
    Bluetooth_IntervalShootingFrameInterval("Bluetooth_IntervalShootingFrameInterval"),

    /**
     * Click_Launch stands alone. It is the only constant with the Click_ prefix apart from
     * Click_Unlist further down.
     */
    Click_Launch("Click_Launch"),

    /**
     * Of these nine error constants, only Error_SDerror starts with Error_. The other eight keep a
     * page prefix and end with "Error", and endsWith("Error") misses Error_SDerror because its
     * ending is lowercase.
     */
    Error_SDerror("Error_SDerror"),
    CameraPage_PreviewError("CameraPage_PreviewError"),
    CameraPage_ShootError("CameraPage_ShootError"),
    SharePage_StitchError("SharePage_StitchError"),
    CameraPage_StartRecordError("CameraPage_StartRecordError"),
    CameraPage_StopRecordError("CameraPage_StopRecordError"),
    PlaybackPage_PlayerError("PlaybackPage_PlayerError"),
    SharePage_ShareError("SharePage_ShareError"),
    SharePage_Export0Error("SharePage_Export0Error"),

    /**
     * The Bullettime_ constants are eleven distinct values. Bullettime_Screenshot and
     * PlaybackPage_ClickScreenshoot are separate IDs despite similar names.
     */
    Bullettime_Open("Bullettime_Open"),
    Bullettime_Tutorial("Bullettime_Tutorial"),
    Bullettime_PlaybackPageSpeed("Bullettime_PlaybackPageSpeed"),
    Bullettime_EnterFilter("Bullettime_EnterFilter"),
    Bullettime_ClickFilter("Bullettime_ClickFilter"),
    Bullettime_Screenshot("Bullettime_Screenshot"),
    Bullettime_Edit("Bullettime_Edit"),
    Bullettime_EditSpeed("Bullettime_EditSpeed"),
    Bullettime_ClickDelete("Bullettime_ClickDelete"),
    Bullettime_ClickPreview("Bullettime_ClickPreview"),
    Bullettime_ClickSave("Bullettime_ClickSave"),

    /**
     * These Uploading constants share stems with the UploadSuccess constants in the share block,
     * for example SharePage_FbPanoVideoUploading and SharePage_FbPanoVideoUploadSuccess. The enum
     * does not link them.
     */
    SharePage_FbPanoVideoUploading("SharePage_FbPanoVideoUploading"),
    SharePage_FbWideAngleVideoUploading("SharePage_FbWideAngleVideoUploading"),
    SharePage_PanoVideoUploading("SharePage_PanoVideoUploading"),

    /**
     * The Message_ tab constants come in Enter and Click pairs, and each pair member has its own
     * ID. The three Notification_ constants sit between the pairs only by declaration order.
     */
    Message_Enter("Message_Enter"),
    Message_ClickMessage("Message_ClickMessage"),

    Message_EnterNotificationTab("Message_EnterNotificationTab"),
    Message_ClickNotificationTab("Message_ClickNotificationTab"),

    Notification_Click("Notification_Click"),
    Notification_Follow("Notification_Follow"),
    Notification_Unfollow("Notification_Unfollow"),

    Message_EnterPrivateMessageListTab("Message_EnterPrivateMessageListTab"),
    Message_ClickPrivateMessageListTab("Message_ClickPrivateMessageListTab"),

    /**
     * Click_Unlist and Unlist_Submit use different prefixes, so no single startsWith filter
     * selects both.
     */
    Click_Unlist("Click_Unlist"),
    Unlist_Submit("Unlist_Submit"),
    /**
     * The semicolon ends the constant list, and the constructor, method and field must come after
     * it. A new constant goes before it, and the current last constant then needs a trailing
     * comma.
     */
    Message_PrivateMessageReport("Message_PrivateMessageReport");


    /**
     * Enum constructors are implicitly private, and each constant calls this one exactly once when
     * the enum class initializes. Every call here passes a non-null literal, so no constant is
     * built with a null ID.
     */
    AnalyticsEvent(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Returns the string stored by the constructor. For example, AlbumPage_Enter.getEventId()
     * yields "AlbumPage_Enter", which also equals AlbumPage_Enter.name().
     */
    public String getEventId() {
        return this.eventId;
    }


    /**
     * The field is declared after the constructor that assigns it, which Java allows for instance
     * fields. It is not final, yet no code shown writes it outside the constructor, so each
     * constant keeps the ID it was given.
     */
    private String eventId;
}
