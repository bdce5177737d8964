package eventbus

import org.greenrobot.eventbus.EventBus

object EventBusProvider {
    fun getDefault(): EventBus = EventBus.getDefault()
}
