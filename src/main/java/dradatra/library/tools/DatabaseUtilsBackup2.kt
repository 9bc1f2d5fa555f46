package dradatra.library.tools

import android.content.Context
import android.location.Location

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import dradatra.weather.database.favorite.Address
import dradatra.weather.database.favorite.FavoriteDatabase

/**
 * [location]과 가장 가까운 주소를 찾음
 *
 * @return 데이터베이스에서 정한 주소의 pk, 대표 행정구역 이름
 */
suspend fun nearestAddress(context: Context, location: Location): Pair<Int, String> = withContext(Dispatchers.IO) {

    // Reading this throws if addressAll returns no rows.
    lateinit var nearest: Address
    // Starting at MAX_VALUE lets the first address always become the nearest.
    var distance = Float.MAX_VALUE

    //1. 전체 주소들과 거리 계산
    FavoriteDatabase.getInstance(context).run {
        addressDao().addressAll()
    }.forEach { address ->
        Location("").apply {
            latitude = address.latitude
            longitude = address.longitude
        }.let {
            location.distanceTo(it)
        }.let {
            // The strict comparison keeps the earliest address among equal distances.
            if(it < distance) {
                distance = it
                nearest = address
            }
        }
    }

    //2. 가장 가까운 주소를 반환
    nearest.run {
        Pair(id, ("$loc1 $loc2 $loc3"))
    }
}
