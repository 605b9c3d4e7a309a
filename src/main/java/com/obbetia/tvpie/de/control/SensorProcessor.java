/*
 * Routes sensor events from the DE sensor service to the shared SensorProcessorUtil. The enum name
 * is resolved first. Sensor-changed and accuracy-changed events pass their JSON on, and any other
 * event is dropped. init and cleanup forward to the same util, so both act on the one shared
 * instance.
 */
package com.obbetia.tvpie.de.control;

import com.obbetia.tvpie.de.util.EnumUtil;
import com.obbetia.tvpie.de.util.SensorProcessorUtil;
import com.obbetia.tvpie.deservice.SRTDESensorService;
import com.obbetia.tvpie.deservice.SRTDEService;
import com.obbetia.tvpie.deservice.SkyDEServiceDefs;

public class SensorProcessor implements SRTDESensorService.SRTDESensorListener{
    private SensorProcessorUtil util;
    public SensorProcessor() {
        util = SensorProcessorUtil.getInstance();
    }
    public void init() {
        util.init();
    }

    public void cleanup() {
        util.cleanup();
    }
    @Override
    public void onSensorControl(String enumName, String json) {
        // An unknown or null name resolves to null and the event is ignored.
        SkyDEServiceDefs.SkyDEServiceSensorsEnum sensor = EnumUtil.getSensorEnum(enumName);
        if(sensor != null) {
            switch(sensor) {
            case SKY_COMMAND_SENSOR_CHANGED:
                util.onSensorChanged(json);
                break;
            case SKY_COMMAND_ACCURACY_CHANGED:
                util.onAccuracyChanged(json);
                break;
            default:
                break;
            }
        }
    }
    
    @Override
    public void onServiceActived(SRTDEService service, String infoAttrs) {
        
    }
    
    @Override
    public void onServiceDeactived(SRTDEService service, String infoAttrs) {
        
    }
}
