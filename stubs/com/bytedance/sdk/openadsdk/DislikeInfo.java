// Stand-in for the CSJ (Pangle) ad SDK's DislikeInfo: the reasons a user may give to hide an ad.
package com.bytedance.sdk.openadsdk;

import java.util.Arrays;
import java.util.List;

public class DislikeInfo {
    public List<FilterWord> getFilterWords() {
        return Arrays.asList(new FilterWord("不感兴趣"), new FilterWord("内容质量差"), new FilterWord("重复看到"));
    }
}
