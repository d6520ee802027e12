/*
 * Translates the option map of a GeoRadiusParam into Spring Data Redis GEORADIUS arguments.
 */
package com.brasanor.huieryun.cache.redis.impl;

import com.brasanor.huieryun.cache.api.model.GeoRadiusParam;

import java.util.Map;

import org.springframework.data.redis.connection.RedisGeoCommands;

public class GeoRadiusParamToCommand {
    public static RedisGeoCommands.GeoRadiusCommandArgs geoRadiusCommandArgs(GeoRadiusParam geoRadiusParam){
        RedisGeoCommands.GeoRadiusCommandArgs geoRadiusCommandArgs =  RedisGeoCommands.GeoRadiusCommandArgs.newGeoRadiusArgs();
        // Only the key matters for the flag options, and keys other than the five listed are
        // ignored. When both asc and desc are present, the one visited last wins, so the outcome
        // follows the map's iteration order.
        for (Map.Entry<String,Object> entry: geoRadiusParam.getParams().entrySet())
        {
            switch (entry.getKey()){
                case "withcoord":
                    geoRadiusCommandArgs.includeCoordinates();
                    break;
                case "withdist":
                    geoRadiusCommandArgs.includeDistance();
                    break;
                case "asc":
                    geoRadiusCommandArgs.sortAscending();
                    break;
                case "desc":
                    geoRadiusCommandArgs.sortDescending();
                    break;
                case "count":
                    // The count value must be an Integer, otherwise the cast throws
                    // ClassCastException.
                    geoRadiusCommandArgs.limit((Integer) entry.getValue());
                    break;
                default:
                    break;
            }
        }
        return geoRadiusCommandArgs;
    }
}
