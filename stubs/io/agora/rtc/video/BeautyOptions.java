// Stand-in for the Agora RTC SDK (native only): beauty settings; no video is processed here.
package io.agora.rtc.video;

public class BeautyOptions {
}
