-- the first administrator: admin / admin123 (BCrypt, as SecurityUtils checks it)
INSERT IGNORE INTO `admin_user` (`id`, `admin_name`, `admin_password`, `is_enable`, `created_at`)
VALUES (1, 'admin', '$2a$10$wk2Q9b.7FEXtz2RKFeT6SeNP4oFCnKnoJO506pRMPUTH5d5sL4y.a', 1, NOW());
