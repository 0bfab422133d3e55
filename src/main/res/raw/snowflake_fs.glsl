precision mediump float;
uniform sampler2D u_Texture0;
uniform vec3 u_Color;
uniform float nightFactor;
varying vec2 v_TexCoord;

// The mask gives the flake's shape; at night (nightFactor 0) the flake is dimmer.
void main() {
    float alpha = texture2D(u_Texture0, v_TexCoord).r;
    gl_FragColor = vec4(u_Color * mix(0.75, 1.0, nightFactor) * alpha, alpha);
}
