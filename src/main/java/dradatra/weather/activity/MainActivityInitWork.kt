package dradatra.weather.activity

import androidx.work.Logger
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.workers.TAG

// 제약 조건이 바뀌면 로그를 남김
internal fun WorkSpec.onConstraintsChanged(): suspend (ConstraintsState) -> Unit = {
	Logger.get().debug(TAG, "Constraints changed for $this")
}
