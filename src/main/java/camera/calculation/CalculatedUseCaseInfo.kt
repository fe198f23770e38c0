/*
 * Holds in one value the outcome of a use-case calculation: the app and camera use cases, which
 * camera ones to attach, keep or detach, their configs and the stream spec query results.
 */
package camera.calculation

import androidx.camera.core.UseCase
import androidx.camera.core.impl.UseCaseConfig
import androidx.camera.core.streamsharing.StreamSharing

data class CalculatedUseCaseInfo(
    val appUseCases: LinkedHashSet<UseCase>,
    val cameraUseCases: ArrayList<UseCase>,
    val cameraUseCasesToAttach: ArrayList<UseCase>,
    val cameraUseCasesToKeep: ArrayList<UseCase>,
    val cameraUseCasesToDetach: ArrayList<UseCase>,
    val streamSharing: StreamSharing?,
    val placeholderForExtensions: UseCase?,
    val useCaseConfigs: HashMap<UseCase, UseCaseConfig<*>>,
    val primaryStreamSpecResult: StreamSpecQueryResult,
    val secondaryStreamSpecResult: StreamSpecQueryResult?
)
