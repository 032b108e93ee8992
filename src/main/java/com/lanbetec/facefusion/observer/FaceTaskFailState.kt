package com.lanbetec.facefusion.observer

/** Why a face task ends the generation screen. */
enum class FaceTaskFailState {
    /** Opened again from the running-task dialog while the same template's task still runs. */
    FromDialogFail,
    /** The task ended without a result file. */
    ExportFail,
    /** The screen has nothing to run (no template or no usable photo). */
    FinishActivity
}
