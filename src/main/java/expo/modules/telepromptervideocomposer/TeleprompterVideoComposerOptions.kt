/*
 * Describes the composer options that JavaScript passes in as an Expo record. Each @Field property
 * is filled from the matching key and keeps its default when that key is missing.
 */
package expo.modules.telepromptervideocomposer

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class TeleprompterVideoComposerOptions : Record {
  @Field
  var primaryUri: String = ""

  @Field
  var secondaryUri: String = ""

  @Field
  var secondaryStartOffsetMs: Double = 0.0

  @Field
  var pipRect: TeleprompterVideoComposerRect = TeleprompterVideoComposerRect()

  @Field
  var pipCornerRadius: Double = 0.0

  @Field
  var pipBorderWidth: Double = 0.0
}
