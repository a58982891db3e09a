package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.MediaInformation

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

/**
 * The info of a media-information result; each field is read once, and all are null when there is
 * no information.
 */
open class MediaInfoDetails(information: MediaInformation?) : UTSJSONObject() {
	var filename: String? = information?.getFilename()
	var format: String? = information?.getFormat()
	var duration: String? = information?.getDuration()
	var bitrate: String? = information?.getBitrate()
	var size: String? = information?.getSize()
	var streams: UTSArray<UTSJSONObject>? = information?.getStreams()?.let { list ->
		UTSArray.fromNative(list.map { stream ->
			object : UTSJSONObject() {
				var index = stream.getIndex()
				var type = stream.getType()
				var codec = stream.getCodec()
				var width = stream.getWidth()
				var height = stream.getHeight()
			}
		})
	}
}
