// Stand-in for the GoCoder streaming SDK's WZAudioDevice (com.lanteza.gocoder.sdk.api.devices), because
// the SDK is not served by any package registry reached here. A device, kept plain: the app only makes
// one and hands it to the broadcast configuration as its audio source.
package com.lanteza.gocoder.sdk.api.devices;

/**
 * The microphone, as the audio source of a broadcast.
 */
public class WZAudioDevice {
}
