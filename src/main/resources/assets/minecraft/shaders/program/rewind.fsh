#version 150

// Time-stop look: a slow wave of inverted colour sweeping out from the centre, over a grey picture.
uniform sampler2D DiffuseSampler;
uniform float time;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec4 color = texture(DiffuseSampler, texCoord);
    float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    float ring = smoothstep(0.08, 0.0, abs(distance(texCoord, vec2(0.5)) - fract(time * 0.5)));
    vec3 base = mix(vec3(grey), color.rgb, 0.2);
    fragColor = vec4(mix(base, vec3(1.0) - base, ring), 1.0);
}
