/*
 * The player's decoder choice when the "sw_dec" setting is on: of the decoders the default
 * selector offers for a format, only the software ones, or all of them when none is software.
 */
package app.main;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.List;

public final class SoftwareCodecSelector implements MediaCodecSelector {
    public final int kind;

    public SoftwareCodecSelector(int kind) {
        this.kind = kind;
    }

    @Override
    public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        List<MediaCodecInfo> all = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
        ArrayList<MediaCodecInfo> software = new ArrayList<>();
        for (MediaCodecInfo info : all) {
            if (info.softwareOnly) software.add(info);
        }
        return software.isEmpty() ? all : software;
    }
}
