/*
 * Runs one app-event prediction as a Runnable. It builds features from the event JSON and the
 * device language, asks ModelRunner for a label, caches the label under cacheKey, and logs it
 * unless it is "other".
 */
package prediction

import app.crash.CrashReporter
import model.ModelRunner
import org.json.JSONObject
import sdk.SdkContext
import util.ContextUtil
import java.util.Locale

internal class EventPredictionTask(
    val predictor: EventPredictor,
    val eventJson: JSONObject,
    val eventName: String,
    val cacheKey: String,
) : Runnable {

    override fun run() {
        if (CrashReporter.isReported(this)) {
            return
        }
        try {
            val language = ContextUtil.getLanguage(SdkContext.getApplicationContext())
                .lowercase(Locale.getDefault())
            val features = PredictionFeatures.getFeatures(eventJson, language)
            var currentModelId: String? = null
            // The model id is optional: if EventPredictor is flagged or reading the id throws, it
            // stays null and the dense input is built without it.
            if (!CrashReporter.isReported(EventPredictor::class.java)) {
                try {
                    currentModelId = predictor.modelId
                } catch (t: Throwable) {
                    CrashReporter.reportCrash(t, EventPredictor::class.java)
                }
            }
            val dense = PredictionFeatures.buildInput(eventName, currentModelId, language)
            if (features == null) {
                return
            }
            val predictResult = ModelRunner.predict(
                ModelRunner.Task.MTML_APP_EVENT_PREDICTION,
                arrayOf(features),
                arrayOf(dense),
            )
                ?: return
            // One input row goes in, so the first result is this event's label; it is cached even
            // when it is "other".
            val eventType = predictResult[0]
            PredictionCache.save(cacheKey, eventType)
            if (eventType != "other") {
                EventPredictor.logPrediction(EventPredictor.PREDICTION_EVENT_NAME, eventType, eventName, features)
            }
        } catch (e: Exception) {
        } catch (t: Throwable) {
            // Only Throwables that are not Exceptions reach here; they are reported against this
            // task, the key the first check tests.
            CrashReporter.reportCrash(t, this)
        }
    }
}
