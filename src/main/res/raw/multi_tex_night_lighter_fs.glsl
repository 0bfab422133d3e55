precision mediump float;
uniform sampler2D u_Texture0;
uniform sampler2D u_Texture1;
uniform float nightFactor;
varying vec2 v_TexCoord;

// nightFactor 0 is night, shown a little darker; 1 is day.
void main() {
    float alpha = texture2D(u_Texture1, v_TexCoord).r;
    vec3 light = mix(vec3(0.7, 0.72, 0.85), vec3(1.0), nightFactor);
    gl_FragColor = vec4(texture2D(u_Texture0, v_TexCoord).rgb * light * alpha, alpha);
}
