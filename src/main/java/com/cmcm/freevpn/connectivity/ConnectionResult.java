package com.cmcm.freevpn.connectivity;

/**
 * 网络链路质量检测结果
 *
 */
public final class ConnectionResult {

    /**
     * 探测时间 ms
     */
    public long latencyMs;
    /**
     * 重定向URL
     */
    String redirectUrl;
    /**
     * 探测结果标识
     */
    private long flags = 0;

    private boolean initialized = false;

    private final android.support.v4.util.ArrayMap<Long, String> extras = new android.support.v4.util.ArrayMap<Long, String>();

    private boolean pending = false;


    /**
     * 质量检测结果类别
     */
    public enum ProbeFlag {

        /**
         * Wi-Fi 断开
         */
        DISCONNECTED,

        /**
         * Wi-Fi 已建立，但是需要登录
         */
        NEED_TO_LOGIN,
        /**
         * A public Wi-Fi
         */
        PUBLIC_WIFI,

        /**
         * 使用了SSL cheat
         */
        SSL_CHEAT,

        /**
         * Wi-Fi has ARP cheat
         */
        ARP_CHEAT,

        /**
         * Wi-Fi has DNS cheat
         */
        BLACK_DNS,

        /**
         * 标识网络状态是正常的
         */
        SAFE(0),

        TEST_STOP(0x80000000),
        ;

        long bit;

        ProbeFlag(long bit) {
            this.bit = bit;
        }

        ProbeFlag() {
            // DISCONNECTED=0x1, NEED_TO_LOGIN=0x2, PUBLIC_WIFI=0x4, SSL_CHEAT=0x8, ARP_CHEAT=0x10,
            // BLACK_DNS=0x20. Inserting or reordering constants changes these bits. The shift is
            // on int, so bits stay distinct and positive only while ordinal is below 31.
            this.bit = 1 << this.ordinal();
        }
    }

    /**
     * 判断链路质量标识是否存在
     *
     * @param flag 质量标识
     * @return 是否存在标识 true 存在 || false 不存在
     */
    public final boolean hasFlag(ProbeFlag flag) {
        // SAFE's bit is 0, so hasFlag(SAFE) is always false. A normal result is one where
        // hasAnyFlag() is false.
        return (flags & flag.bit) != 0;
    }

    /**
     *
     * @return 链路质量结果
     */
    public final boolean hasAnyFlag() {
        return flags != 0;
    }

    /**
     *
     * @param flag 添加质量标识
     */
    public final void addFlag(ProbeFlag flag) {
        this.flags |= flag.bit;
    }

    /**
     *
     * @return 质量结果描述信息
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("result: 0x");
        sb.append(Long.toHexString(flags));
        ProbeFlag flist[] = ProbeFlag.values();
        // Example: flags 0x3 gives "result: 0x3, DISCONNECTED, NEED_TO_LOGIN". SAFE is never
        // listed.
        for (ProbeFlag f : flist) {
            if (hasFlag(f)) {
                sb.append(", ");
                sb.append(f.toString());
            }
        }
        return sb.toString();
    }
}
