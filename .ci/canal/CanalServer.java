import com.alibaba.otter.canal.instance.spring.SpringCanalInstanceGenerator;
import com.alibaba.otter.canal.server.embedded.CanalServerWithEmbedded;
import com.alibaba.otter.canal.server.netty.CanalServerWithNetty;

/**
 * Runs the canal server (TCP on 127.0.0.1:11111) with the instance "example" of spring/memory-instance.xml, as canal's
 * own launcher does (canal.deployer is on Maven Central only as 1.1.4, whose binlog decoder cannot read MariaDB 10.11).
 */
public class CanalServer {
    public static void main(String[] args) {
        SpringCanalInstanceGenerator generator = new SpringCanalInstanceGenerator();
        generator.setSpringXml("classpath:spring/memory-instance.xml");
        CanalServerWithEmbedded embedded = CanalServerWithEmbedded.instance();
        embedded.setCanalInstanceGenerator(generator);
        embedded.start();
        embedded.start("example");
        CanalServerWithNetty netty = CanalServerWithNetty.instance();
        netty.setIp("127.0.0.1");
        netty.setPort(11111);
        netty.start();
    }
}
