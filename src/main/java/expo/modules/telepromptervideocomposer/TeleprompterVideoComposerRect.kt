// The PiP's rectangle as fractions (0..1) of the output frame, top-left origin.
package expo.modules.telepromptervideocomposer

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class TeleprompterVideoComposerRect : Record {
  @Field
  var x: Double = 0.0

  @Field
  var y: Double = 0.0

  @Field
  var width: Double = 0.0

  @Field
  var height: Double = 0.0
}
