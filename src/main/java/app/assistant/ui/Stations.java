/*
 * Holds the app's fixed radio catalogue as a static list, built once when the class is
 * initialised. The class is abstract and has no members besides the list, so it serves only as a
 * holder. Each of the 18 entries pairs a display name with a stream URL and a tag.
 */
package app.assistant.ui;

import java.util.List;
import kotlin.collections.ArraysKt;

public abstract class Stations
{
    /**
     * Streams come in two forms, HLS playlists ending in .m3u8 and direct audio URLs, and some use
     * plain http. Tags repeat across entries, so several stations share a group. List order is the
     * literal order written here, and indexes into the list depend on it.
     */
    public static final List<Station> stations = ArraysKt.asList(new Station[]{new Station("إذاعة قطر", "https://live.kwikmotion.com/qmcqatarradiolive/qatarradio/playlist.m3u8", "قطر"), new Station("مزاجي FM", "https://stream3.rcast.net/73183", "قطر"), new Station("القرآن الكريم", "http://stream.radiojar.com/0tpy1h0kxtzuv", "قطر"), new Station("القرآن — مشاري العفاسي", "https://radio.mp3islam.com/listen/mishary/radio.mp3", "قرآن"), new Station("إذاعة العربي", "https://l3.itworkscdn.net/alarabyradiolive/alarabyradio_audio/icecast.audio", "قطر"), new Station("الجزيرة", "https://live-hls-audio-web-aja.getaj.net/VOICE-AJA/index.m3u8", "إخبارية"), new Station("العربية FM", "https://fm.alarabiya.net/fm/myStream/playlist.m3u8", "إخبارية"), new Station("سكاي نيوز عربية", "https://stream.skynewsarabia.com/hls/sna.m3u8", "إخبارية"), new Station("روتانا FM", "http://philae.shoutca.st:8250/stream", "خليجي"), new Station("ألف ألف FM", "https://alifalifjobs.com/radio/8000/AlifAlifLive.mp3", "السعودية"), new Station("أبوظبي FM", "https://admn-radio-cdn-lb.starzplayarabia.com/out/v1/admn_radio_enc/abudhabi_fm/abudhabi_fm_hls_nd/index.m3u8", "الإمارات"), new Station("إذاعة الكويت", "https://kwtkrdota.cdn.mangomolo.com/k1rdo/k1rdo.stream_aac/chunklist.m3u8", "الكويت"), new Station("مارينا FM", "https://ffs3.gulfsat.com/MARINA-FM-904/index.m3u8", "الكويت"), new Station("إذاعة البحرين", "https://5c7b683162943.streamlock.net/live/ngrp:radio-93-3_all/playlist.m3u8", "البحرين"), new Station("هلا FM", "https://listen-halafm.sharp-stream.com/halafmlow.mp3", "عُمان"), new Station("Hi FM", "http://listen-hifmtemp.sharp-stream.com/hifmmid.mp3", "عُمان"), new Station("إذاعة الوصال", "http://uk7.internet-radio.com:8067/;", "عُمان"), new Station("فيرجن راديو عُمان", "http://uk5.internet-radio.com:8115/stream", "عُمان")});
}
