// Stand-in for the universal tracker SDK's command (com.cydelor.moblie.universal_track.bean), e.g. "add_user_property" with its values.
package com.cydelor.moblie.universal_track.bean

import android.os.Bundle

class CommendData {
    var exeCommend: String? = null
    var commendData: Bundle? = null
}
