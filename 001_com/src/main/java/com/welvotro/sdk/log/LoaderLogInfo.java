/*
 * Loader record: it names itself loader and appends action, result code, message, local and remote
 * SDK versions and elapsed time after the shared base fields.
 */
package com.welvotro.sdk.log;

/**
 * loader日志数据
 * <p>
 * <ul>
 * <li>action：执行的动作</li>
 * <li>code：结果码</li>
 * <li>msg：失败原因</li>
 * <li>cost：耗时</li>
 * <li>l_sdk_vc / l_sdk_vn：本地sdk版本code / 版本号</li>
 * <li>r_sdk_vc / r_sdk_vn：远端sdk版本code / 版本号</li>
 * </ul>
 */
public final class LoaderLogInfo extends BaseLogInfo {


    public String action = "";

    /**
     * Stays -1 when the caller does not set a result code.
     */
    public int code = -1;

    public String msg = "";

    public long costMillis = 0;

    public String localSdkVersionCode = "";
    public String localSdkVersionName = "";
    public String remoteSdkVersionCode = "";
    public String remoteSdkVersionName = "";

    @Override
    protected final String getModuleName() {
        return "loader";
    }

    /**
     * Continues the base builder's backtick chain. Fields the caller never set still appear with
     * empty values, for example r_sdk_vc=` or cost=0`.
     */
    @Override
    public final StringBuilder buildLogString() {
        StringBuilder sb = super.buildLogString();
        sb.append("action=").append(action).append("`")
                .append("code=").append(code).append("`")
                .append("msg=").append(msg).append("`")
                .append("l_sdk_vc=").append(localSdkVersionCode).append("`")
                .append("l_sdk_vn=").append(localSdkVersionName).append("`")
                .append("r_sdk_vc=").append(remoteSdkVersionCode).append("`")
                .append("r_sdk_vn=").append(remoteSdkVersionName).append("`")
                .append("cost=").append(costMillis).append("`");
        return sb;
    }

}
