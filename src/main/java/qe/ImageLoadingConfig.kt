/*
 * Holds the face guide's drawable ids as @JvmField constants, so Java reads them as plain static
 * fields without getters.
 */
package qe

import gallery.R

/** Pictures of the face guide: the notice and the good and bad examples. */
object ImageLoadingConfig {
    @JvmField val faceNoticeWithFace = R.drawable.face_notice_with_face
    @JvmField val faceNoticeWithoutFace = R.drawable.face_notice_without_face
    /**
     * Good examples are numbered 1 to 5.
     */
    @JvmField val goodExample1 = R.drawable.face_notice_good_example_1
    @JvmField val goodExample2 = R.drawable.face_notice_good_example_2
    @JvmField val goodExample3 = R.drawable.face_notice_good_example_3
    @JvmField val goodExample4 = R.drawable.face_notice_good_example_4
    @JvmField val goodExample5 = R.drawable.face_notice_good_example_5
    /**
     * Bad examples are numbered 1 to 6.
     */
    @JvmField val badExample1 = R.drawable.face_notice_bad_example_1
    @JvmField val badExample2 = R.drawable.face_notice_bad_example_2
    @JvmField val badExample3 = R.drawable.face_notice_bad_example_3
    @JvmField val badExample4 = R.drawable.face_notice_bad_example_4
    @JvmField val badExample5 = R.drawable.face_notice_bad_example_5
    @JvmField val badExample6 = R.drawable.face_notice_bad_example_6
}
