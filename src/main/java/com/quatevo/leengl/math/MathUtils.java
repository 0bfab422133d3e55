/*
 * Adds nothing of its own, so RandomUtil's static random methods can be called under this name.
 */
package com.quatevo.leengl.math;

import com.quatevo.leengl.common.RandomUtil;

public class MathUtils extends RandomUtil {
}
