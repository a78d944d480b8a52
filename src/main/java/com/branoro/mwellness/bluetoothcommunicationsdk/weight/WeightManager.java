/*
 * Subclass of WeightBlueToothManager with no behaviour of its own. It keeps a typed listener
 * reference and declares a listener interface that extends the parent's.
 */
package com.branoro.mwellness.bluetoothcommunicationsdk.weight;

import android.content.Context;

public class WeightManager extends WeightBlueToothManager {


    private WeightManager.IWeightManager iWeightManager;
    public WeightManager(Context context,IWeightManager _iWeightManager) {
        super(context, _iWeightManager);
        iWeightManager = _iWeightManager;
    }

    public interface IWeightManager extends IWeightBlueToothManager{

    }


}
