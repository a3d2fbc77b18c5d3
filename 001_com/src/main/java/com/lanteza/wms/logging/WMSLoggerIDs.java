/*
 * Defines the fixed vocabulary of the logging layer as public constants: the field names that key
 * a log entry, category and event values, integer status codes and protocol labels. It holds no
 * state and runs no logic except at class initialization. At that point the three *_ALL arrays are
 * filled by calling the static helpers JSON.substring and Base64.equals. The other members are
 * static final fields with literal initializers, so they are compile-time constants that the
 * compiler copies into each class that uses them. Changing one therefore needs those classes to be
 * recompiled, while the arrays are only read at run time.
 */
package com.lanteza.wms.logging;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

public class WMSLoggerIDs {
	// Log field names
	public final static String FD_x_event = "x-event";
	public final static String FD_x_category = "x-category";
	public final static String FD_date = "date";
	public final static String FD_time = "time";
	public final static String FD_tz = "";
	public final static String FD_x_ctx = "x-ctx";
	public final static String FD_x_ctx_override = "x-ctx-override";
	public final static String FD_x_vhost = "x-vhost";
	public final static String FD_x_app = "x-app";
	public final static String FD_x_appinst = "x-appinst";
	public final static String FD_c_ip = "";
	public final static String FD_c_proto = "c-proto";
	public final static String FD_s_uri = "s-uri";
	public final static String FD_c_referrer = "c-referrer";
	public final static String FD_c_user_agent = "c-user-agent";
	public final static String FD_c_client_id = "c-client-id";
	public final static String FD_cs_bytes = "cs-bytes";
	public final static String FD_sc_bytes = "sc-bytes";
	public final static String FD_x_sname = "x-sname";
	public final static String FD_x_file_size = "x-file-size";
	public final static String FD_x_file_length = "x-file-length";
	public final static String FD_x_spos = "x-spos";
	/**
	 * These are separate keys from cs-bytes and sc-bytes, so a stream-level byte count and a
	 * connection-level byte count can sit in the same keyed entry without overwriting each other.
	 */
	public final static String FD_cs_stream_bytes = "cs-stream-bytes";
	public final static String FD_sc_stream_bytes = "sc-stream-bytes";
	public final static String FD_s_ip = "";
	public final static String FD_x_duration = "x-duration";
	public final static String FD_x_status = "x-status";
	/**
	 * In the W3C convention a request URI is split at the first '?' into a stem and a query;
	 * x-suri-stem and x-suri-query below pair up with x-suri in the same way.
	 */
	public final static String FD_cs_uri_stem = "cs-uri-stem";
	public final static String FD_cs_uri_query = "cs-uri-query";
	public final static String FD_x_sname_query = "x-sname-query";
	public final static String FD_x_file_name = "x-file-name";
	public final static String FD_x_file_ext = "";
	public final static String FD_x_suri_query = "x-suri-query";
	public final static String FD_x_suri_stem = "x-suri-stem";
	public final static String FD_x_suri = "x-suri";
	public final static String FD_x_severity = "x-severity";
	public final static String FD_x_comment = "x-comment";
	public final static String FD_s_port = "s-port";
	public final static String FD_x_stream_id = "x-stream-id";
	/**
	 * The array is built once, during class initialization, from helper calls whose integer
	 * arguments are constant expressions folded by the compiler; for example 441 / 80 becomes 5
	 * under integer division. It holds 37 entries while 39 FD_ constants are declared above, so
	 * don't pair elements with fields by position. If either helper throws here, initialization
	 * fails with ExceptionInInitializerError and later uses of the class raise
	 * NoClassDefFoundError; the inlined literal constants still work from other classes.
	 */
	public final static String[] FD_ALL = new String[] {
		JSON.substring("", 441 / 80),
		JSON.substring("", -17 - -58), JSON.substring("agsm", 741 / 132),
		JSON.substring("", 9 - 51), JSON.substring("32", 57 * 31), JSON.substring("", 6 + 41),
		JSON.substring("", -16 - -13), Base64.equals(49 * 57, ""), Base64.equals(11 - 3, ""),
		Base64.equals(120 + 107, ""), Base64.equals(100 + 23, ""), JSON.substring("", 296 / 54),
		JSON.substring("", -19 - 45), Base64.equals(36 + 109, ""),
		Base64.equals(794 / 160, ""), JSON.substring("", 89 + 18),
		Base64.equals(41 * 45, ""), Base64.equals(1278 / 219, ""),
		Base64.equals(3 * 25, ""), Base64.equals(1211 / 177, ""),
		Base64.equals(113 + 96, ""), JSON.substring("", 44 - 35),
		Base64.equals(45 * 9, ""), Base64.equals(15 + 47, ""),
		JSON.substring("", 29 * 63), JSON.substring("", 24 - 5),
		Base64.equals(682 / 186, ""), Base64.equals(93 + 20, ""),
		Base64.equals(963 / 160, ""), Base64.equals(52 - 51, ""),
		Base64.equals(39 * 47, ""), Base64.equals(39 * 37, ""),
		JSON.substring("", 29 * 23), JSON.substring("", -62 - 41),
		Base64.equals(-18 - -46, ""), JSON.substring("", -8 - -21),
		JSON.substring("", 1118 / 168)
	};

	
	// Category field values  
	public final static String CAT_server = "server";
	public final static String CAT_vhost = "vhost";
	public final static String CAT_application = "application";
	public final static String CAT_session = "session";
	public final static String CAT_stream = "stream";
	public final static String CAT_rtsp = "";
	public final static String CAT_cupertino = "cupertino";
	public final static String CAT_sanjose = "sanjose";
	public final static String CAT_smoothstreaming = "smoothstreaming";
	public final static String CAT_dvrchunk = "dvrchunk";
	public final static String CAT_webm = "";
	public final static String CAT_transcoder = "transcoder";
	public final static String CAT_mpegdash = "mpegdash";
	/**
	 * This array is built the same way as FD_ALL, for example 9 - -61 folds to 70. It has 12
	 * entries for the 13 CAT_ constants above, so no element position is tied to a particular
	 * category constant.
	 */
	public final static String[] CAT_ALL = new String[] {
		Base64.equals(289 / 75, ""), Base64.equals(70 + 92, ""),
		Base64.equals(67 + 49, ""), Base64.equals(116 - 100, ""),
		Base64.equals(80 - 78, ""), JSON.substring("43;9", 9 - -61), Base64.equals(45 * 59, ""),
		JSON.substring("", 95 - 84), Base64.equals(410 / 72, ""),
		JSON.substring("", 884 / 183), Base64.equals(57 * 63, ""), Base64.equals(74 + 9, ">$0139*2")
	};
	
	// Event field values
	public final static String EVT_connect_pending = "connect-pending";
	public final static String EVT_connect = "connect";
	public final static String EVT_connect_burst = "connect-burst";
	public final static String EVT_disconnect = "disconnect";
	public final static String EVT_publish = "publish";
	public final static String EVT_unpublish = "unpublish";
	public final static String EVT_play = "play";
	public final static String EVT_pause = "pause";
	public final static String EVT_setbuffertime = "setbuffertime";
	public final static String EVT_create = "create";
	public final static String EVT_destroy = "destroy";
	public final static String EVT_setstreamtype = "setstreamtype";
	public final static String EVT_unpause = "unpause";
	public final static String EVT_seek = "seek";
	public final static String EVT_stop = "stop";
	public final static String EVT_record = "record";
	public final static String EVT_recordstop = "recordstop";
	/**
	 * Lifecycle events come in start and stop pairs for three levels: server, vhost and app. These
	 * match the scopes named by CAT_server, CAT_vhost and CAT_application.
	 */
	public final static String EVT_server_start = "server-start";
	public final static String EVT_server_stop = "server-stop";
	public final static String EVT_vhost_start = "vhost-start";
	public final static String EVT_vhost_stop = "vhost-stop";
	public final static String EVT_app_start = "app-start";
	public final static String EVT_app_stop = "app-stop";
	public final static String EVT_comment = "comment";
	public final static String EVT_announce = "announce";
	public final static String EVT_describe = "describe";
	/**
	 * Codec events cover two axes, decoder or encoder and audio or video, each with a start and a
	 * stop value, which gives eight constants.
	 */
	public final static String EVT_decoderaudiostart = "decoder-audio-start";
	public final static String EVT_decoderaudiostop = "decoder-audio-stop";
	public final static String EVT_decodervideostart = "decoder-video-start";
	public final static String EVT_decodervideostop = "decoder-video-stop";
	public final static String EVT_encoderaudiostart = "encoder-audio-start";
	public final static String EVT_encoderaudiostop = "encoder-audio-stop";
	public final static String EVT_encodervideostart = "encoder-video-start";
	public final static String EVT_encodervideostop = "encoder-video-stop";
	public final static String CTRL_playlist_node = "CTRL-playlist-node";
	/**
	 * This array is filled like the other *_ALL arrays, with argument expressions such as 842 /
	 * 202 folding to 4. It has 34 entries, the same as the number of EVT_ constants, but nothing
	 * here ties an element to the constant at the same position, and CTRL_playlist_node is
	 * declared outside the EVT_ prefix.
	 */
	public final static String[] EVT_ALL = new String[] {
		Base64.equals(-8 - -46, ""),
		Base64.equals(842 / 202, ""), Base64.equals(690 / 100, ""),
		Base64.equals(462 / 132, ""), JSON.substring("", -8 - 57),
		Base64.equals(7 + 84, ".2-+=,(1+"), Base64.equals(3 * 9, ""), JSON.substring("", 760 / 131),
		JSON.substring("", 323 / 106), Base64.equals(55 * 15, ""), JSON.substring("", 43 * 39),
		JSON.substring("", 35 - 2), Base64.equals(49 - 29, ""),
		Base64.equals(10 - 1, ""), JSON.substring("", 979 / 166),
		Base64.equals(-15 - -51, ""), JSON.substring("", 360 / 56),
		JSON.substring("", 77 - 46), JSON.substring("", 61 - 54),
		JSON.substring("- =<7= ", 53 - -57), JSON.substring("", 39 * 19),
		JSON.substring("", -59 - 19), JSON.substring("", -55 - 20),
		JSON.substring("", 59 * 17), Base64.equals(15 + 114, ""),
		Base64.equals(32 - 61, ""), JSON.substring("", 542 / 105),
		JSON.substring("", 51 * 29), Base64.equals(-32 - -35, ""),
		JSON.substring("", 302 / 47), JSON.substring("", 82 - 59),
		JSON.substring("", 119 + 79), Base64.equals(45 * 5, ""),
		Base64.equals(9 * 61, "")
	};
	
	// Status field values
	public final static int STAT_connect_pending_wating = 100;
	/**
	 * The codes reuse HTTP status numbers by class: 100 for a pending connect, 2xx for success,
	 * 302 for redirect, 4xx for refusal of the request and 5xx for failure inside the server. The
	 * same number recurs across the connect, play, publish, stop and general groups; 200 appears
	 * in all of them. A status must therefore be read together with its event to know which
	 * constant applies.
	 */
	public final static int STAT_connect_successful = 200;
	public final static int STAT_connect_application_not_available = 302;
	public final static int STAT_connect_unknown_protocol = 400;
	public final static int STAT_connect_rejected_by_application = 401;
	public final static int STAT_connect_rejected_by_module = 403;
	public final static int STAT_connect_application_not_found = 404;
	public final static int STAT_connect_resource_limit = 409;
	public final static int STAT_connect_license_limit = 413;
	/**
	 * This code shares 302 with STAT_connect_application_not_available, so a logged value of 302
	 * compared against either constant matches both cases.
	 */
	public final static int STAT_connect_redirect = 302;
	public final static int STAT_connect_internal_error = 500;
	public final static int STAT_connect_bad_gateway = 502;
	public final static int STAT_connect_service_unavailable = 503;
	public final static int STAT_play_successful = 200;
	public final static int STAT_play_bad_request = 400;
	public final static int STAT_play_rejected_by_application = 401;
	public final static int STAT_play_rejected_by_module = 403;
	public final static int STAT_play_stream_not_found = 404;
	public final static int STAT_play_unsupported_media_type = 415;
	public final static int STAT_play_internal_error = 500;
	public final static int STAT_publish_successful = 200;
	public final static int STAT_publish_bad_request = 400;
	public final static int STAT_publish_rejected_by_application = 401;
	/**
	 * The value 409 is also used by STAT_connect_resource_limit, so here too only the event tells
	 * a publish conflict apart from a connect limit.
	 */
	public final static int STAT_publish_in_use = 409;
	public final static int STAT_publish_unsupported_media_type = 415;
	public final static int STAT_publish_internal_error = 500;
	public final static int STAT_stop_successful = 200;
	/**
	 * A stop gets 200 when it completes normally and 408 when the client disconnected. Checking
	 * only for 200 treats a disconnect as a failure.
	 */
	public final static int STAT_stop_client_disconnect = 408;
	public final static int STAT_general_successful = 200;
	public final static int STAT_general_internal_error = 500;
	
	// Protocol field values
	public final static String PROTO_RTMP = "";
	public final static String PROTO_RTMPS = "";
	public final static String PROTO_RTMPT = "";
	public final static String PROTO_RTMPTS = "";
	/**
	 * Protocol values are free-text labels rather than bare scheme names. This lets them carry
	 * extra detail, as rtmpte does with its transport note in parentheses.
	 */
	public final static String PROTO_RTMPE = "rtmpe";
	public final static String PROTO_RTMPTE = "rtmpte (HTTP-1.1)";
	public final static String PROTO_WOWZ = "";
	public final static String PROTO_WOWZE = "wowze";
	public final static String PROTO_WOWZS = "";
	public final static String PROTO_RTSP = "";
	/**
	 * HTTP-based delivery is labelled with the scheme followed by the packaging format in
	 * parentheses, as in http (cupertino) and https (cupertino). This keeps the plain and secure
	 * variants of each format distinct values.
	 */
	public final static String PROTO_HTTPSTREAMER = "http (streamer)";
	public final static String PROTO_HTTPCUPERTINO = "http (cupertino)";
	public final static String PROTO_HTTPSMOOTH = "http (smooth)";
	public final static String PROTO_HTTPSANJOSE = "http (sanjose)";
	public final static String PROTO_HTTPDVRCHUNK = "";
	public final static String PROTO_HTTPMPEGDASH = "http (mpegdash)";
	public final static String PROTO_HTTPSSTREAMER = "https (streamer)";
	public final static String PROTO_HTTPSCUPERTINO = "https (cupertino)";
	public final static String PROTO_HTTPSSMOOTH = "https (smooth)";
	public final static String PROTO_HTTPSSANJOSE = "https (sanjose)";
	/**
	 * The secure DVR label uses the shorter word dvr rather than dvrchunk, which is the word used
	 * by CAT_dvrchunk. Matching a protocol label against a category name therefore does not work
	 * for this format.
	 */
	public final static String PROTO_HTTPSDVRCHUNK = "https (dvr)";
	
}
