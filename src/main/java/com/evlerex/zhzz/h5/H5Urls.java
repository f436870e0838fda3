/*
 * Holds the web-page addresses that the app opens for each feature, as public static strings
 * shared by every reader. Each starts with a default, and configUrl rebuilds all of them from a
 * host and port entered at runtime plus route paths read from string resources. Any class that
 * copies one of these strings before configUrl runs keeps the old value, so callers should read
 * the fields at the moment they need them.
 */
package com.evlerex.zhzz.h5;

import android.content.Context;

import com.evlerex.zhzz.R;

public class H5Urls {
    /**
     * Default root used only until configUrl replaces it; it has no trailing "/#/", while the root
     * built in configUrl does.
     */
    public static String BASE_URL = "http://192.168.10.210:8087/mpsapp";

    /**
     * Built once at class load from the initial BASE_URL, so assigning BASE_URL alone does not
     * change this value; only configUrl rebuilds it.
     */
    public static String MAIL_LIST_URL = BASE_URL + "/#/applicationService/mailList/mailList";

    public static String LABOR_URL = BASE_URL + "/#/applicationService/laborEmployment";

    public static String GUIDE_AFFAIRS = BASE_URL + "/#/applicationService/guideAffairs";

    public static String TIPS_LIFE = BASE_URL + "/#/applicationService/tipsLife/tipsLife";

    public static String INFO_SQUARE = BASE_URL + "/#/applicationService/infoSquare";

    public static String INFO_SQUARE_DETAIL = BASE_URL + "/#/applicationService/infoSquare/detail/";

    /**
     * Unlike the fields above, this and every later field starts as a bare route with no host, and
     * holds a full address only after configUrl has run.
     */
    public static String BASIC_DATA_COLLECTION_URL = "taskList/basicData";

    public static String SECURITY_PROBLEM_URL = "taskList/orderHiddenDanger/orderHiddenDangerReport";

    public static String DISPUTE_RESOLUTION_URL = "applicationService/contradiction/contradictionMediateAdd";

    public static String DISPUTE_RESOLUTION_HISTORY_URL = "applicationService/contradiction/contradictionList";

    public static String DISPUTE_SAMPLE_URL = "applicationService/contradiction/classicCase";

    public static String FLOAT_POPULATION_URL = "taskList/flowPeople/home";

    public static String SPECIAL_GROUP_URL = "taskList/specialPeople/home";

    public static String WORK_LOG_URL = "workLog/workLogList";

    public static String WORK_EVALUATION_URL = "myGridding/inspectionWork";

    public static String WORK_STATISTICS_URL = "myGridding/workStatistics/home";

    public static String CHECKING_IN_URL = "myGridding/checkingIn/index";

    public static String APP_STATE_URL = "appVersion/appState";

    public static String ABOUT_US_URL = "appVersion/appInfo";

    public static String LAW_KNOWLEDGE_URL = "intelligenceService";

    public static String EVENT_REPORT_URL = "eventReport/report/report";

    public static String EVENT_LEADER_REPORT_URL = "eventReport/leaderReport/report";

    public static String EVENT_LEADER_HISTORY_REPORT_LIST_URL = "eventReport/leaderReport/reportList";

    public static String EVENT_LEADER_REVIEW_URL = "myGridding/inspectionWork/leaderReview";

    public static String EVENT_HANDLE_URL = "taskList/eventHandle/home";

    /**
     * Starts with the same route as EVENT_HANDLE_URL, but configUrl gives it its own resource, so
     * the two can differ after configuration.
     */
    public static String EVENT_REMOVE_BULLY_URL = "taskList/eventHandle/home";

    public static String EVENT_CONTRADICT_MEDIATE_URL = "taskList/contradictionMediate/contradictionMediateList";

    public static String EVENT_HISTORY_REPORT_LIST_URL = "eventReport/report/reportList";

    public static String EVENT_HISTORY_SECURITY_REPORT_LIST_URL = "taskList/orderHiddenDanger/orderHiddenDangerList";

    public static String EVENT_LEADER_LIST_URL = "applicationService/event/eventList";

    public static String EVENT_LEADER_WARN_LIST_URL = "applicationService/warning/warningList";

    public static String EVENT_TEMP_JOB = "taskList/temporaryTask/home ";

    public static String EVENT_LEADER_STATISTICS_URL = "appLeader/statistics/statistics ";

    public static String LEADER_PUBLISH_APPROVE = "publish/publishList";

    public static String EVENT_PROVIDE_HELP = "applicationService/develop/developList";

    public static String EVENT_INFO_MASSES = "applicationService/mobilize/mobilizeList";

    public static String SYSTEM_INFO_PREVIEW = "preview/previewMessage/";

    public static String EMERGENCY_REPORT = "eventReport/emergency/report";

    public static String SYSTEM_ONLINE_FEEDBACK = "appLeader/onlineFeedback/report";

    public static String AREA_INFO = "appLeader/areaSurvey/index";

    /**
     * Rewrites BASE_URL first and then every address field from it, so the assignment order
     * matters: a field built before BASE_URL would keep the old root. ip must not be null, because
     * startsWith is called on it directly, and port is appended unchecked, so an empty port yields
     * "host:/mpsapp/#/".
     */
    public static void configUrl(Context context, String ip, String port) {
        StringBuilder sb = new StringBuilder();
        if (!ip.startsWith("http://") && !ip.startsWith("https://")) {
            sb.append("http://");
            sb.append(ip);
        } else {
            sb.append(ip);
        }
        BASE_URL = sb.toString() + ":" + port + "/mpsapp/#/";
        // Route paths come from string resources rather than from the defaults above, so a route
        // changed in the resources takes effect here without touching the field defaults.
        MAIL_LIST_URL = BASE_URL + context.getString(R.string.h5_mail_list_url);
        LABOR_URL = BASE_URL + context.getString(R.string.h5_labor_url);
        GUIDE_AFFAIRS = BASE_URL + context.getString(R.string.h5_guide_affairs_url);
        TIPS_LIFE = BASE_URL + context.getString(R.string.h5_tips_life_url);
        INFO_SQUARE = BASE_URL + context.getString(R.string.h5_info_square_url);
        INFO_SQUARE_DETAIL = BASE_URL + context.getString(R.string.h5_info_square_detail_url);

        // From here on the fields are overwritten with absolute addresses, so code that joined
        // BASE_URL to one of the earlier bare routes itself would now get the root twice.
        BASIC_DATA_COLLECTION_URL = BASE_URL + context.getString(R.string.h5_basic_data_collection_url);
        SECURITY_PROBLEM_URL = BASE_URL + context.getString(R.string.h5_hidden_danger_report_url);
        DISPUTE_RESOLUTION_URL = BASE_URL + context.getString(R.string.h5_contradiction_mediate_url);
        DISPUTE_RESOLUTION_HISTORY_URL = BASE_URL + context.getString(R.string.h5_contradiction_mediate_history_url);
        DISPUTE_SAMPLE_URL = BASE_URL + context.getString(R.string.h5_contradiction_mediate_sample_url);
        FLOAT_POPULATION_URL = BASE_URL + context.getString(R.string.h5_flow_people_url);
        WORK_LOG_URL = BASE_URL + context.getString(R.string.h5_work_log_url);
        WORK_EVALUATION_URL = BASE_URL + context.getString(R.string.h5_work_evaluation_url);
        WORK_STATISTICS_URL = BASE_URL + context.getString(R.string.h5_work_statistics_url);
        CHECKING_IN_URL = BASE_URL + context.getString(R.string.h5_checking_in_url);
        APP_STATE_URL = BASE_URL + context.getString(R.string.h5_app_state_url);
        ABOUT_US_URL = BASE_URL + context.getString(R.string.h5_about_us_url);
        SPECIAL_GROUP_URL = BASE_URL + context.getString(R.string.h5_special_people_url);
        LAW_KNOWLEDGE_URL = BASE_URL + context.getString(R.string.h5_law_knowledge_url);

        // Event reporting and handling routes, rebuilt the same way as the task-list routes above.
        EVENT_REPORT_URL = BASE_URL + context.getString(R.string.h5_event_report_url);
        EVENT_HANDLE_URL = BASE_URL + context.getString(R.string.h5_event_handle_url);
        EVENT_REMOVE_BULLY_URL = BASE_URL + context.getString(R.string.h5_remove_bully_url);
        EVENT_CONTRADICT_MEDIATE_URL = BASE_URL + context.getString(R.string.h5_contradict_mediate_url);
        EVENT_HISTORY_REPORT_LIST_URL = BASE_URL + context.getString(R.string.h5_history_report_list_url);
        EVENT_HISTORY_SECURITY_REPORT_LIST_URL = BASE_URL + context.getString(R.string.h5_history_security_report_url);
        EVENT_LEADER_LIST_URL = BASE_URL + context.getString(R.string.h5_leader_event_list_url);
        EVENT_LEADER_WARN_LIST_URL = BASE_URL + context.getString(R.string.h5_leader_warn_list_url);

        // Leader-side routes follow, each again joined directly onto the new BASE_URL.
        EVENT_LEADER_REPORT_URL = BASE_URL + context.getString(R.string.h5_leader_report_url);
        EVENT_LEADER_HISTORY_REPORT_LIST_URL = BASE_URL + context.getString(R.string.h5_leader_history_report_list_url);
        EVENT_LEADER_REVIEW_URL = BASE_URL + context.getString(R.string.h5_leader_review_url);
        EVENT_LEADER_STATISTICS_URL = BASE_URL + context.getString(R.string.h5_leader_statistics_url);
        EVENT_TEMP_JOB = BASE_URL + context.getString(R.string.h5_temp_job_url);
        LEADER_PUBLISH_APPROVE = BASE_URL + context.getString(R.string.h5_leader_info_approve);

        // These two and the ones after them follow the same pattern, so a new address field needs
        // both a default above and a matching line here, or it will stay a bare route after
        // configuration.
        EVENT_PROVIDE_HELP = BASE_URL + context.getString(R.string.h5_event_provide_help);
        EVENT_INFO_MASSES = BASE_URL + context.getString(R.string.h5_event_info_masses);

        // The last four routes are assigned in a different order from their declarations, which
        // has no effect because each one reads only BASE_URL.
        SYSTEM_INFO_PREVIEW = BASE_URL + context.getString(R.string.h5_system_info_preview);
        AREA_INFO = BASE_URL + context.getString(R.string.h5_area_info);
        SYSTEM_ONLINE_FEEDBACK = BASE_URL + context.getString(R.string.h5_online_feedback);
        EMERGENCY_REPORT = BASE_URL + context.getString(R.string.h5_emergency_report);
    }
}
