/*
 * Stores a List of FirmwareUpgradeDto.CameraTarget as a JSON string, reusing GsonPersister's
 * conversion with a fixed generic type.
 */
package com.elnoto.db.persister;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.types.StringType;
import com.elnoto.db.firmware.FirmwareUpgradeDto;

import java.lang.reflect.Type;
import java.util.List;

public class CameraTargetPersister extends  GsonPersister {

    public static StringType getSingleton() {
        return new CameraTargetPersister();
    }

    @Override
    protected Type getType(FieldType fieldType) {
        // The TypeToken keeps the element type that the field's raw List class would lose.
        return new TypeToken<List<FirmwareUpgradeDto.CameraTarget>>(){}.getType();
    }

}
