/*
 * Connection settings for a canal server, copied from the registry record, plus a factory for a
 * single-server or cluster connector chosen by the cluster flag. Lombok's @Data adds getters,
 * setters, equals, hashCode and toString.
 */
package com.brasanor.huieryun.datasubscribe.provider.canal;

import com.alibaba.otter.canal.client.CanalConnector;
import com.alibaba.otter.canal.client.CanalConnectors;
import com.brasanor.huieryun.datasubscribe.vo.DataSubscribeRegistryVo;

import java.net.InetSocketAddress;

import lombok.Data;

@Data
public class CanalConfig {
    
    //是否集群
    private Boolean cluster;
    //目标Instance的id
    private String destination;
    //cluster为true时表示zkServers,cluster为false时，表示--canal-ip:--canal-port
    private String connectUrl;
    /**
     * 所监听表的正则,格式为dbName(或正则).tableName(或正则)。<br>
     * 一个:分割（注意：可以填写多组规则，多组之间以, 逗号分隔）<br>
     */
    private String tableFilterRegex;
    //批次处理的数量
    private Integer batchSize;

    public CanalConfig(DataSubscribeRegistryVo registryVo) {
        super();
        this.cluster = registryVo.getCluster();
        this.destination = registryVo.getDestination();
        this.connectUrl = registryVo.getConnectUrl();
        this.tableFilterRegex = registryVo.getTableFilterRegex();
        this.batchSize = registryVo.getBatchSize();
    }

    /**
     * 获取canal-connector
     */
    public CanalConnector getConnector() {

        // The flag is unboxed here, so it must be set in the registry record.
        if (!cluster) {
            // connectUrl是ip:port
            String[] hostAndPort = connectUrl.split(":");
            // For "canal-host:11111" the split gives host "canal-host" and port 11111; a URL
            // without a colon makes hostAndPort[1] throw. Username and password are passed empty.
            return CanalConnectors.newSingleConnector(new InetSocketAddress(hostAndPort[0], Integer.valueOf(hostAndPort[1])), destination, "", "");
        } else {
            // connectUrl是zkServers
            return CanalConnectors.newClusterConnector(connectUrl, destination, "", "");
        }
    }
}
